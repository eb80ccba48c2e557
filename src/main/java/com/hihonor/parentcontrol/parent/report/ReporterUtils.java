package com.hihonor.parentcontrol.parent.report;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ReporterUtils {
    public static LinkedHashMap<String, String> newParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        return params;
    }

    private static void logReport(int eventId, LinkedHashMap<String, String> linkedHashMap) {
        // The JSON string is built before the call, whether or not debug output is enabled.
        Logger2.debug("ReporterUtils", "report -> " + eventId + ", json=" + new JSONObject(linkedHashMap).toString());
    }

    public static void reportCode(int i) {
        reportEvent(AppContextHolder.getAppContext(), i);
    }

    public static void reportKeyValue(int i, String str, String str2) {
        reportKeyValueWithContext(AppContextHolder.getAppContext(), i, str, str2);
    }

    public static void reportMap(int i, LinkedHashMap<String, String> linkedHashMap) {
        reportMapWithContext(AppContextHolder.getAppContext(), i, linkedHashMap);
    }

    public static void reportEvent(Context context, int i) {
        LinkedHashMap<String, String> newParams = newParams();
        logReport(i, newParams);

        HiAnalyticsUtils.onEvent(context, String.valueOf(i), newParams);
    }

    public static void reportKeyValueWithContext(Context context, int i, String str, String str2) {
        LinkedHashMap<String, String> newParams = newParams();
        // Key and value must both be non-empty; otherwise the event is still reported, with no
        // params.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            Logger2.warn("ReporterUtils", "report by key-value, but get empty params, please check.");
        } else {
            newParams.put(str, str2);
        }

        logReport(i, newParams);
        HiAnalyticsUtils.onEvent(context, String.valueOf(i), newParams);
    }

    public static void reportMapWithContext(Context context, int i, LinkedHashMap<String, String> linkedHashMap) {
        // A null or empty map falls back to reportEvent, which sends a fresh empty map.
        if (linkedHashMap == null || linkedHashMap.size() == 0) {
            reportEvent(context, i);
            return;
        }

        logReport(i, linkedHashMap);
        HiAnalyticsUtils.onEvent(context, String.valueOf(i), linkedHashMap);
    }

    // 每天上报一次日常使用事件
    private static int lastReportDay = 0;
    /**
     * lastReportDay caches the reported day in memory to skip preference reads; the stored value
     * keeps the once-a-day rule across process restarts.
     */
    public static void reportDaily() {
        Calendar cal = Calendar.getInstance();
        // Only the day of year (1 to 366) is compared, without the year.
        int todayInYear = cal.get(Calendar.DAY_OF_YEAR);
        if (todayInYear != lastReportDay) {
            int dateInSp = SharedPreferencesUtils.getIntValue(AppContextHolder.getAppContext(),
                    "daily_report_date", 0);
            if (todayInYear != dateInSp) {
                // 上报事件
                ReporterUtils.reportCode(800001333);
                SharedPreferencesUtils.setIntValue(AppContextHolder.getAppContext(),
                        "daily_report_date", todayInYear);
                lastReportDay = todayInYear;
            } else {
                // Already reported today in an earlier process; caching the day skips the
                // preference read on later calls.
                lastReportDay = dateInSp;
            }
        }
    }
}
