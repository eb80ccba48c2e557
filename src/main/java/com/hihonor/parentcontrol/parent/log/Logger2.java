/*
 * Wraps android.util.Log under one fixed tag, writing each message as "prefix - msg". Debug and
 * info output depend on two flags set once in the static initializer, while warn and error always
 * log. The overloads taking isEncrypt forward to the two-argument forms. Because forceLog is true,
 * both flags end up enabled whatever the reflected HWModuleLog value is.
 */
package com.hihonor.parentcontrol.parent.log;

import android.util.Log;

/**
 * 家长侧日志类。
 */
public final class Logger2 {
    /**
     * 默认日志Tag
     */
    private static final String TAG = "HwParentControlParent";

    private static boolean infoEnabled;
    private static boolean debugEnabled;

    /**
     * 初始化、获取规格。
     */
    static {
        boolean hwModuleLog = false;
        try {
            // Reads the static HWModuleLog field by reflection; if the platform lacks it or the
            // read fails, a warning is logged and hwModuleLog stays false.
            hwModuleLog = Log.class.getField("HWModuleLog").getBoolean(null);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Logger.init has occur IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Logger.init has occur IllegalArgumentException");
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "Logger.init has occur NoSuchFieldException");
        } catch (RuntimeException e) {
            Log.w(TAG, "Logger.init has occur other Exception");
        }
        boolean forceLog = true;
        // With forceLog true, initLevels enables both info and debug, so the reflected flag does
        // not change the result.
        initLevels(forceLog, hwModuleLog);
    }

    /**
     * 输出调试日志。
     *
     * @param preFix 前缀
     * @param msg    信息
     */
    public static void debug(String preFix, String msg) {
        if (debugEnabled) {
            Log.d(TAG, addPrefix(preFix) + msg);
        }
    }

    /**
     * For example, preFix "RadarReporter" yields "RadarReporter - " before the message, and a null
     * preFix yields "null - ".
     */
    private static String addPrefix(String preFix) {
        return preFix + " - ";
    }

    public static void error(String preFix, String msg) {
        Log.e(TAG, addPrefix(preFix) + msg);
    }

    public static void error(String preFix, String msg, Exception e) {
        Log.e(TAG, addPrefix(preFix) + msg, e);
    }

    public static void error(String preFix, String msg, boolean isEncrypt) {
        error(preFix, msg);
    }

    public static void info(String preFix, String msg, boolean isEncrypt) {
        info(preFix, msg);
    }

    public static void info(String preFix, String msg) {
        if (infoEnabled) {
            Log.i(TAG, addPrefix(preFix) + msg);
        }
    }

    /**
     * Each flag is true when forceLog is set, or when HWModuleLog is on and Log.isLoggable allows
     * that level for TAG.
     */
    private static void initLevels(boolean forceLog, boolean hwModuleLog) {
        infoEnabled = (forceLog) ||
                (hwModuleLog && Log.isLoggable(TAG, Log.INFO));
        debugEnabled = (forceLog) ||
                (hwModuleLog && Log.isLoggable(TAG, Log.DEBUG));
        if (!forceLog && hwModuleLog) {
            Log.isLoggable(TAG, Log.VERBOSE);
        }
    }

    public static void warn(String preFix, String msg) {
        Log.w(TAG, addPrefix(preFix) + msg);
    }
}
