/*
 * Reports failure events to RadarMonitor under one fixed event code. reportFailure collects the
 * app version name, phase and reason in a map keyed by the shorts 0, 1 and 2. report opens an
 * event stream and attaches that map as it is below Android P, or with readable string keys from P
 * (API 28) onward. It then sends the event and closes the stream.
 */
package com.hihonor.parentcontrol.parent.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报Radar失败信息
 *
 */
public class RadarReporter {

    /**
     * Returns "" for a null context but null when the package lookup fails, so the version entry
     * can hold either.
     */
    private static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger2.error("RadarReporter", "NameNotFoundException ->>");
            versionName = null;
        }
        return versionName;
    }

    /**
     * Key 0 becomes "APK Version", 1 becomes "Failed phase" and 2 becomes "Reason"; other keys are
     * logged and dropped. For example, {0:"1.2", 5:"x"} gives {"APK Version":"1.2"}. A null map
     * gives an empty map.
     */
    private static HashMap<String, Object> convertParams(HashMap<Short, Object> params) {
        if (params == null) {
            return new HashMap<>();
        }
        final HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<Short, Object> entry : params.entrySet()) {
            final short key = entry.getKey();
            final Object value = entry.getValue();
            String stringKey = null;
            if (key == 0) {
                stringKey = "APK Version";
            } else if (key == 1) {
                stringKey = "Failed phase";
            } else if (key == 2) {
                stringKey = "Reason";
            } else {
                Logger2.error("RadarReporter", "getParamsForP ->> error");
            }
            if (stringKey != null) {
                map.put(stringKey, value);
            }
        }
        return map;
    }

    private static boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * 上报接口：
     *
     * @param code       维测点id
     * @param keyDataMap 维测点失败可记录信息
     */
    private static void report(int code, HashMap<Short, Object> keyDataMap) {
        RadarMonitor.EventStream stream = RadarMonitor.openEventStream(code);
        // If no stream can be opened, the event is skipped without a log entry.
        if (stream != null) {
            if (isAndroidPOrLater()) {
                stream.setStringParams(convertParams(keyDataMap));
            } else {
                stream.setParams(keyDataMap);
            }
            // Sending and closing happen together inside the null check, so each opened stream is
            // closed right after its single send.
            RadarMonitor.sendEvent(stream);
            RadarMonitor.closeEventStream(stream);
        }
    }

    /**
     * 上报雷达
     *
     * @param phase  失败阶段
     * @param reason 失败原因
     */
    public static void reportFailure(String phase, String reason) {
        // A new map is built on each call, so reports share no state.
        HashMap<Short, Object> keyDataMap = new HashMap<>();
        // 键：0 版本号，1 失败阶段，2 失败原因
        keyDataMap.put((short) 0, getVersionName(AppContextHolder.getAppContext()));
        keyDataMap.put((short) 1, phase);
        keyDataMap.put((short) 2, reason);

        // 维测业务的标识码
        RadarReporter.report(907145001, keyDataMap);
    }
}
