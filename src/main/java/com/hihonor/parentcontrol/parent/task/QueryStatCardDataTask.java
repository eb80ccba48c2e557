/*
 * Loads one student's phone-usage chart data and their top apps by usage, corrects the phone's
 * hourly slots so they match the app total, and reports the outcome to a ChartCallback. run()
 * takes a class-wide lock, then calls queryPhoneUsage and queryAppUsage. Each of these reads a
 * cache when useCache is set, or else reads the database and writes the cache, and stores its
 * result in phoneUsage or appUsage. refreshHourlyUsage needs both fields set, so it runs only when
 * both queries succeed. onResult then reads those fields, and run's returned code chooses between
 * onChartData and onError.
 */
package com.hihonor.parentcontrol.parent.task;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.apptime.AppUsageHelper;
import com.hihonor.parentcontrol.parent.apptime.UsageStatHelper;
import com.hihonor.parentcontrol.parent.callback.ChartCallback;
import com.hihonor.parentcontrol.parent.data.AppUsageTable;
import com.hihonor.parentcontrol.parent.data.PhoneUsageTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * query app & phone usage data
 */
public class QueryStatCardDataTask extends BaseTask<Integer> {
    private static final String TAG = "QueryStatCardDataTask";

    /**
     * Result codes returned by run; onResult sends any nonzero code to callback.onError.
     */
    private static final int ERROR_CODE_SUCCESS = 0;

    private static final int ERROR_CODE_NO_DATA_IN_DB = 1;

    private static final int ERROR_CODE_PARA_NULL = 2;

    /**
     * Tolerance for the phone/app mismatch, and the unit that turns minutes of the current hour
     * into a slot limit.
     */
    private static final long ONE_MINUTE_MILLIS = 60000L;

    private static final long ONE_HOUR_MILLIS = 3600000L;

    private static final int HOURS_OF_DAY = 24;

    private static final int MINUTES_OF_HOUR = 60;

    /**
     * An empty or null id makes run return ERROR_CODE_PARA_NULL before any query.
     */
    private String studentId;

    private ChartCallback callback;

    /**
     * Wrapped in a LoadCounter and handed to parseTopNAppList when app usage is read from the
     * database.
     */
    private AppListDbHelper.OnLoadFinishListener event;

    /**
     * Set by queryPhoneUsage and reshaped by refreshHourlyUsage; read in onResult.
     */
    private TimeLimitEvent phoneUsage;

    private AppUsageListEvent appUsage;

    /**
     * When true, both queries return the saved cache entry whenever one exists and skip the
     * database.
     */
    private boolean useCache;

    public QueryStatCardDataTask(String studentId, ChartCallback callback,
        AppListDbHelper.OnLoadFinishListener event, boolean useCache) {
        this.studentId = studentId;
        this.callback = callback;
        this.event = event;
        this.useCache = useCache;
    }

    /**
     * 分时段使用情况矫正
     */
    private void refreshHourlyUsage() {
        // A difference of under one minute either way is left alone. For example, an app total of
        // 3,630,000 against a phone sum of 3,600,000 gives a diff of 30,000, and the method
        // returns.
        long diff = appUsage.getUsageTime() - phoneUsage.getSum();
        if (diff > -ONE_MINUTE_MILLIS && diff < ONE_MINUTE_MILLIS) {
            return;
        }
        Logger2.warn(TAG, "run -> query data diff, phoneUsage:" + phoneUsage.getSum()
            + ",appUsage:" + appUsage.getUsageTime());
        // The app total becomes the phone sum, and the hourly slots are then shifted by diff so
        // they stay consistent with it.
        phoneUsage.setSum(appUsage.getUsageTime());
        ArrayList<Integer> slots = phoneUsage.getTimeSlots();
        // With no slots, it starts from 24 zero slots so the loops below can index by hour.
        if (slots == null || slots.isEmpty()) {
            slots = new ArrayList<>(Collections.nCopies(HOURS_OF_DAY, 0));
        }

        // Excess usage is removed from the latest hours backward. Each slot is added to diff; a
        // slot that brings diff above zero keeps that remainder, and every slot before that is
        // zeroed. Example: last slots 40000 and 30000 with diff -50000 give -20000 (slot set to
        // 0), then 20000 (slot kept at 20000).
        if (diff < 0) {
            for (int i = slots.size() - 1; i >= 0; i--) {
                diff += slots.get(i);
                if (diff > 0) {
                    slots.set(i, (int) diff);
                    break;
                } else {
                    slots.set(i, 0);
                }
            }
        } else {
            // Missing usage is added from the current hour backward. The current hour can hold
            // only the minutes already elapsed in it, and earlier hours can hold a full hour.
            // Example: at 14:20 the limit for hour 14 is 1,200,000; a slot of 1,000,000 with diff
            // 500,000 is filled to 1,200,000, and the remaining 300,000 goes to hour 13.
            int timeNow = TimeUtils.getMinuteOfDay();
            int currentHour = timeNow / MINUTES_OF_HOUR;
            long limit = timeNow % MINUTES_OF_HOUR * ONE_MINUTE_MILLIS;
            for (int i = currentHour; i >= 0; i--) {
                if (i != currentHour) {
                    limit = ONE_HOUR_MILLIS;
                }
                long capacity = (long) slots.get(i);
                long left = limit - capacity;
                if (diff <= left) {
                    slots.set(i, (int) (capacity + diff));
                    break;
                } else {
                    slots.set(i, (int) limit);
                    diff -= left;
                }
            }
        }
        // The corrected slots are written back and stored both in the cache and as the usage-stat
        // text, so later cached reads see the adjusted data.
        phoneUsage.setTimeSlots(slots);
        PhoneUsageDbHelper.getInstance().saveCache(studentId, phoneUsage);
        PhoneUsageDbHelper.getInstance().updateUsageStat(studentId, phoneUsage.getTimeSlotsText());
    }

    /**
     * Returns true when any non-null row has a cycle time before the start of today; null rows are
     * skipped.
     */
    private boolean hasStaleAppUsage(List<AppUsageTable> appUsageList) {
        for (AppUsageTable table : appUsageList) {
            if (table == null) {
                continue;
            }
            if (table.getCycleTime() < TimeUtils.getTodayStartTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询应用使用情况
     *
     * @return 是否成功
     */
    private boolean queryAppUsage() {
        // Runs on every call, before either the cache path or the database path.
        AppListDbHelper.getInstance().notifyStudentHasNoApps(studentId);
        if (useCache) {
            AppUsageListEvent result = AppUsageDbHelper.getInstance().getCache(studentId);
            if (result != null) {
                appUsage = result;
                return true;
            } else {
                Logger2.debug(TAG, "queryAppUsage -> no cache found");
            }
        }
        Logger2.info(TAG, "queryAppUsage -> start query studentId:"
            + StringMasker.mask(studentId));
        List<AppUsageTable> appUsageList = AppUsageDbHelper.getInstance().queryByStudentId(studentId);
        if (appUsageList.isEmpty()) {
            Logger2.warn(TAG, "queryAppUsage -> no data in db");
            return false;
        }
        // Stale rows request a refresh broadcast, and the query counts as failed, so run returns
        // ERROR_CODE_NO_DATA_IN_DB for now.
        if (hasStaleAppUsage(appUsageList)) {
            Logger2.debug(TAG, "queryAppUsage -> db is too old, need refresh");
            AppUsageDbHelper.getInstance().sendRefreshBroadcast();
            return false;
        }
        // Only the three apps with the highest usage are parsed into the event.
        int topN = 3;
        AppUsageListEvent eventApp = AppUsageHelper.parseTopNAppList(appUsageList,
            AppListDbHelper.getInstance().getPackageNameMap(studentId, true),
            topN, 0,
            new AppListDbHelper.LoadCounter(event));
        // Saving the cache here lets the next call with useCache return this result without
        // reading the database.
        AppUsageDbHelper.getInstance().saveCache(studentId, eventApp);
        appUsage = eventApp;
        Logger2.debug(TAG, "queryAppUsage -> post event:" + eventApp);
        return true;
    }

    /**
     * 查询手机使用情况
     *
     * @return 是否成功
     */
    private boolean queryPhoneUsage() {
        if (useCache) {
            TimeLimitEvent event = PhoneUsageDbHelper.getInstance().getCache(studentId);
            Logger2.debug(TAG, "queryUsageStat -> cache:" + event);
            if (event != null) {
                phoneUsage = event;
                return true;
            } else {
                Logger2.debug(TAG, "queryUsageStat -> no cache found");
            }
        }
        Logger2.info(TAG, "queryUsageStat -> start query studentId:"
            + StringMasker.mask(studentId));
        PhoneUsageTable result = PhoneUsageDbHelper.getInstance().queryUsageStatCardData(studentId);
        if (result == null) {
            return false;
        }
        TimeLimitEvent eventTime = UsageStatHelper.parseBarChart(result);
        // The allowed time is set only when account info exists; otherwise it stays as
        // parseBarChart produced it.
        if (AccountLoginClient.getInstance().getAccountInfo() != null) {
            eventTime.setAllowTime(DailyTimeRuleDbHelper.getInstance()
                .parseTodayTime(AccountLoginClient.getInstance().getAccountInfo().getUserId(), studentId));
        }
        PhoneUsageDbHelper.getInstance().saveCache(studentId, eventTime);
        Logger2.debug(TAG, "queryUsageStat -> saveCache:" + eventTime);
        phoneUsage = eventTime;
        return true;
    }

    @Override
    public void onResult(Integer error) {
        // run always returns a non-null code, so unboxing for this comparison does not fail.
        if (error == ERROR_CODE_SUCCESS) {
            callback.onChartData(phoneUsage, appUsage);
        } else {
            callback.onError(error);
        }
    }

    @Override
    public Integer run() {
        // The lock on the class runs every instance's query-and-correct sequence one at a time, so
        // concurrent tasks don't interleave their cache and database updates for a student.
        synchronized (QueryStatCardDataTask.class) {
            if (TextUtils.isEmpty(studentId)) {
                Logger2.error(TAG, "run -> para null.");
                return ERROR_CODE_PARA_NULL;
            }
            // Both queries run even if the phone query fails, so queryAppUsage's notify, cache
            // write or refresh broadcast still happen.
            boolean phoneUsageResult = queryPhoneUsage();
            boolean appUsageResult = queryAppUsage();
            if (!appUsageResult || !phoneUsageResult) {
                return ERROR_CODE_NO_DATA_IN_DB;
            }

            refreshHourlyUsage();
            return ERROR_CODE_SUCCESS;
        }
    }
}
