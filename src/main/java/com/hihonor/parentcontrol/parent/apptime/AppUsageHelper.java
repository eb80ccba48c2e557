/*
 * Turns stored per-app usage rows into a ranked list for display. parseTopNAppList drives the
 * work: parseAppUsageInfoList decodes each row's JSON time series through parseAppUsageInfo, keeps
 * rows whose package is in the name map and whose chosen time is non-zero, and sorts them. The
 * list is then cut to topN, and parseProcess fills in percentage fields, with parseTodayProcess
 * also run for type 7. Last, resolveAppIcon gives each item a cached icon or starts a load tied to
 * the caller's LoadCounter.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.data.AppUsageTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于应用统计Table、类型转换以及填充AppUsageInfo
 *
 */
public class AppUsageHelper {
    private static final String TAG = "AppUsageHelper";

    /**
     * Truncates each value toward zero into outputList and returns a running total. Because `sum
     * += value` casts back to long after every add, fractions are dropped step by step, so 1.5 and
     * 2.5 give the list [1, 2] and a sum of 3. Null lists add nothing and return 0.
     */
    public static long toIntegerListAndSum(ArrayList<Integer> outputList, List<Double> inputList) {
        if (outputList == null || inputList == null) {
            Logger2.error(TAG, "doubleListToIntegerList -> get null list");
            return 0;
        } else {
            long sum = 0;
            for (Double value : inputList) {
                outputList.add((int) (value / 1.0));
                sum += value;
            }
            return sum;
        }
    }

    /**
     * 解析applist，得到AppUsageListEvent，排序，取topN
     */
    public static AppUsageListEvent parseTopNAppList(List<AppUsageTable> src, Map<String, String> packageNameMap,
        int topN, int type, AppListDbHelper.LoadCounter counter) {
        List<AppUsageInfo> appList = new ArrayList<>();
        Logger2.debug(TAG, "parseAppListEventTopN -> parse topN:" + topN);
        // totalTime covers every kept app, not just the first topN, so the percentages computed
        // below are shares of all usage.
        long totalTime = parseAppUsageInfoList(appList, src, packageNameMap, type);

        if (appList.size() > topN) {
            // subList returns a view backed by the sorted list, not a copy.
            appList = appList.subList(0, topN);
        }
        parseProcess(appList, totalTime);
        // 7: 今日统计
        if (type == 7) {
            Logger2.debug(TAG, "parseAppListEventTopN -> parse today process");
            parseTodayProcess(appList);
        }
        resolveAppIcon(appList, counter);
        AppUsageListEvent appListEvent = new AppUsageListEvent();
        appListEvent.setAppList(appList);
        appListEvent.setUsageTime(totalTime);
        return appListEvent;
    }

    private static AppUsageInfo parseAppUsageInfo(AppUsageTable src, int type) {
        if (src == null) {
            Logger2.error(TAG, "parseAppUsageInfo -> get null table");
            return null;
        }
        ArrayList<Integer> timeList = new ArrayList<>();
        AppUsageInfo appUsageInfo = new AppUsageInfo();
        List<Double> doubleTimeList = GsonUtil.fromJsonList(src.getTimeString(), Double.class);
        long timeSum = toIntegerListAndSum(timeList, doubleTimeList);
        // Type 7 sums the whole series and keeps its last entry as lastUsedTime. Any other type
        // counts back from the end, so for [10, 20, 30] type 0 picks 30 and type 1 picks 20. An
        // empty series or a type past the list falls through to zeros.
        if (type == 7 && !timeList.isEmpty()) {
            appUsageInfo.setTimeElapsed(timeSum);
            appUsageInfo.setLastUsedTime(timeList.get(timeList.size() - 1));
        } else if (type >= 0 && type < timeList.size()) {
            appUsageInfo.setTimeElapsed(timeList.get(timeList.size() - type - 1));
            appUsageInfo.setLastUsedTime(appUsageInfo.getTimeElapsed());
        } else {
            Logger2.warn(TAG, "parseAppUsageInfo -> illegal type code");
            appUsageInfo.setTimeElapsed(0);
            appUsageInfo.setLastUsedTime(0);
        }

        return appUsageInfo;
    }

    private static long parseAppUsageInfoList(List<AppUsageInfo> dest, List<AppUsageTable> src,
        Map<String, String> packageNameMap, int type) {
        if (src == null || src.isEmpty()) {
            Logger2.error(TAG, "parseAppUsageInfoList -> get empty table list");
            return 0;
        }
        if (packageNameMap == null || packageNameMap.isEmpty()) {
            Logger2.error(TAG, "parseAppUsageInfoList -> get empty map");
            return 0;
        }

        long timeTotal = 0;
        for (AppUsageTable table : src) {
            if (table == null || table.getPackageId() == null) {
                Logger2.error(TAG, "parseAppUsageInfoList -> get invalid table");
                continue;
            }
            if (!packageNameMap.containsKey(table.getPackageId())) {
                Logger2.error(TAG, "parseAppUsageInfoList -> package not in map");
                continue;
            }
            AppUsageInfo info = parseAppUsageInfo(table, type);
            // Zero-time entries are dropped before totalling, so they neither appear in the list
            // nor dilute the percentages.
            if (info != null && info.getTimeElapsed() != 0) {
                info.setDescription(table.getTimeString());
                info.setPackageName(table.getPackageId());
                info.setAppName(packageNameMap.get(info.getPackageName()));
                Logger2.debug(TAG, "parseAppUsageInfoList -> parse info:" + info);
                timeTotal += info.getTimeElapsed();
                dest.add(info);
            }
        }
        // The order comes from AppUsageInfo's own comparison, and parseTopNAppList relies on it
        // when it keeps the first topN.
        Collections.sort(dest);
        return timeTotal;
    }

    // 计算应用占用率
    private static void parseProcess(List<AppUsageInfo> list, long sum) {
        if (list == null || list.isEmpty() || sum <= 0) {
            Logger2.error(TAG, "parseProcess -> get illegal params");
            return;
        }
        for (AppUsageInfo info : list) {
            if (info == null || info.getTimeElapsed() == 0) {
                Logger2.debug(TAG, "parseProcess -> illegal info");
                continue;
            }
            // Integer division floors the share, so 30 of 90 gives 33 and rates across the list
            // can add up to less than 100. The same value goes into both launchCount and priority.
            int rate = (int) (info.getTimeElapsed() * 100 / sum);
            info.setLaunchCount(rate);
            info.setPriority(rate);
        }
    }

    /**
     * Overwrites priority with each item's share of lastUsedTime, summed over this trimmed list
     * only. For example, 10 and 30 become 25 and 75 no matter which apps topN cut. launchCount
     * keeps the share from parseProcess.
     */
    private static void parseTodayProcess(List<AppUsageInfo> list) {
        if (list == null || list.isEmpty()) {
            Logger2.error(TAG, "parseTodayProcess -> get empty list");
            return;
        }
        long sum = 0;
        for (AppUsageInfo info : list) {
            if (info == null) {
                continue;
            }
            sum += info.getLastUsedTime();
        }
        if (sum <= 0) {
            Logger2.error(TAG, "parseTodayProcess -> error sum:" + sum);
            return;
        }

        for (AppUsageInfo info : list) {
            if (info == null) {
                continue;
            }
            info.setPriority((int) (info.getLastUsedTime() * 100 / sum));
        }
    }

    private static void resolveAppIcon(List<AppUsageInfo> appList, AppListDbHelper.LoadCounter counter) {
        for (Iterator<AppUsageInfo> iterator = appList.iterator(); iterator.hasNext(); ) {
            AppUsageInfo info = iterator.next();
            if (info == null || TextUtils.isEmpty(info.getPackageName())) {
                Logger2.warn(TAG, "resolveAppIcon -> get illegal usageInfo");
                continue;
            }
            // startDelayedFinish is triggered while handling the final item, before that item's
            // icon is set or its load is requested.
            if (!iterator.hasNext()) {
                Logger2.debug(TAG, "resolveAppIcon -> no app next, open switch");
                counter.startDelayedFinish();
            }
            // A cached icon is applied at once; otherwise loadUsageIcon is given the counter to
            // track the pending load.
            Drawable cacheIcon = AppListDbHelper.getInstance().getCachedIcon(info.getPackageName());
            if (cacheIcon != null) {
                info.setIcon(cacheIcon);
            } else {
                AppListDbHelper.getInstance().loadUsageIcon(info, counter);
            }
        }
    }
}
