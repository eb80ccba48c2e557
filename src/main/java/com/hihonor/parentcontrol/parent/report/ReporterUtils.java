/*
 * Front end for analytics reporting. Each public method builds an ordered string map of
 * parameters, logs it as JSON at debug level, and passes the event id as a string to
 * HiAnalyticsUtils.onEvent. Overloads without a Context use the app context from AppContextHolder.
 * reportDaily sends one daily-use event per day, checking an in-memory day first and then a day
 * stored in shared preferences.
 */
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
        return new LinkedHashMap<String, String>();
    }

    private static void logReport(int eventId, LinkedHashMap<String, String> params) {
        // Serializes the map with org.json only for this debug line; insertion order is kept in
        // the LinkedHashMap.
        Logger2.debug("ReporterUtils", "report -> " + eventId + ", json=" + new JSONObject(params).toString());
    }

    public static void reportCode(int eventId) {
        reportEvent(AppContextHolder.getAppContext(), eventId);
    }

    public static void reportKeyValue(int eventId, String key, String value) {
        reportKeyValueWithContext(AppContextHolder.getAppContext(), eventId, key, value);
    }

    public static void reportMap(int eventId, LinkedHashMap<String, String> params) {
        reportMapWithContext(AppContextHolder.getAppContext(), eventId, params);
    }

    public static void reportEvent(Context context, int eventId) {
        LinkedHashMap<String, String> params = newParams();
        logReport(eventId, params);

        HiAnalyticsUtils.onEvent(context, String.valueOf(eventId), params);
    }

    public static void reportKeyValueWithContext(Context context, int eventId, String key, String value) {
        LinkedHashMap<String, String> params = newParams();
        // An empty key or value still sends the event, just with no parameters.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger2.warn("ReporterUtils", "report by key-value, but get empty params, please check.");
        } else {
            params.put(key, value);
        }

        logReport(eventId, params);
        HiAnalyticsUtils.onEvent(context, String.valueOf(eventId), params);
    }

    public static void reportMapWithContext(Context context, int eventId, LinkedHashMap<String, String> params) {
        // A null or empty map falls back to reportEvent, which sends a fresh empty map rather than
        // null.
        if (params == null || params.size() == 0) {
            reportEvent(context, eventId);
            return;
        }

        logReport(eventId, params);
        HiAnalyticsUtils.onEvent(context, String.valueOf(eventId), params);
    }

    // 每天上报一次日常使用事件
    private static int lastReportDay = 0;
    /**
     * The in-memory day avoids reading preferences on repeat calls within a day, and the stored
     * day stops a second report after a process restart. For example, on day 45 with 45 stored it
     * only caches 45; on day 46 it reports, stores 46 and caches it.
     */
    public static void reportDaily() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_YEAR runs from 1 to 366, so the initial 0 never matches and the first call always
        // checks the stored value.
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
                lastReportDay = dateInSp;
            }
        }
    }
}
