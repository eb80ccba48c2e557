/*
 * Stores per-student, per-package app usage rows through a content provider and keeps a
 * per-student in-memory cache of AppUsageListEvent beside them. saveUsageStatInfo takes a
 * StatisticsInfo, pulls an optional "cycleTime" pseudo-entry out of its usage map, wipes the
 * student's rows when that cycle is today or later, then writes one row per package through
 * insertOrUpdate and clears the cache only if every write succeeded. updateUsageStatDb rolls each
 * stored row forward to today's start by shifting its time string, then posts a
 * StatRepResponseEvent. insertOrUpdate chooses between insert, update and no write by comparing
 * cycle times of the rows stored for a student and package. The singleton means all callers share
 * one cache map and one set of helper methods.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.apptime.UsageStatHelper;
import com.hihonor.parentcontrol.parent.data.AppUsageTable;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 应用使用情况表
 *
 */
public class AppUsageDbHelper extends BaseProviderHelper<AppUsageTable> {
    private static final String TAG = "AppUsageDbHelper";

    /**
     * Cache keyed by student id. saveCache fills it, getCache reads it and clearCache drops an
     * entry, for example after a fully successful save. It is a plain HashMap shared by every
     * caller of the singleton.
     */
    private Map<String, AppUsageListEvent> cacheMap = new HashMap<>();

    /**
     * Volatile so that the instance published by the double-checked locking in getInstance is seen
     * fully built by other threads.
     */
    private static volatile AppUsageDbHelper sInstance;

    private AppUsageDbHelper() {
    }

    public static AppUsageDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (AppUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 更新天表数据
     */
    private void initNewDayTable(AppUsageTable table, long newCycleTime) {
        // Rows whose cycle is already at or after the new one are left untouched. Otherwise the
        // time string is shifted by the elapsed days and the row is written back through
        // insertOrUpdate. That call finds the stored row with an older cycle and so updates it.
        long oldCycleTime = table.getCycleTime();
        if (table.getCycleTime() >= newCycleTime) {
            Logger2.warn(TAG, "initNewDayTable -> table in db need not refresh");
            return;
        }
        Logger2.debug(TAG, "initNewDayTable -> start init new table, new cycleTime:" + newCycleTime);
        String lastTimeString = table.getTimeString();
        // Whole days between cycles, rounded to the nearest day so that a 23- or 25-hour local day
        // still counts as one. From midnight of one day to midnight two days later gives 2.
        int daysBetween = (int)((newCycleTime - oldCycleTime + 43200000L) / 86400000L);
        // 按相隔天数刷新表中的时间字符串
        table.setTimeString(UsageStatHelper.buildDayTimeString(table.getGranularity(), daysBetween, lastTimeString));
        // The new cycle is stored with the row, so a second call on the same day returns early at
        // the check above instead of shifting the string again.
        table.setCycleTime(newCycleTime);
        insertOrUpdate(table);
    }

    private void logCycleTime(String methodName, long cycleTime) {
        // Built per call because SimpleDateFormat is not thread-safe. It uses the default locale
        // and time zone and serves only the debug log.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Logger2.debug(TAG, methodName + " -> cycleTime:" + f.format(new Date(cycleTime)));
    }

    /**
     * Both toValues and toUpdateValues use this, so inserts and updates write the same eight
     * columns, including the key columns studentId and package. The names must match those read
     * back in fromCursor.
     */
    private ContentValues toContentValues(AppUsageTable appUsageTable) {
        ContentValues values = new ContentValues();
        values.put("studentId", appUsageTable.getStudentId());
        values.put("deviceId", appUsageTable.getDeviceId());
        values.put("granularity", appUsageTable.getGranularity());
        values.put("cycleTime", appUsageTable.getCycleTime());
        values.put("package", appUsageTable.getPackageId());
        values.put("packageName", appUsageTable.getPackageName());
        values.put("packageDesc", appUsageTable.getPackageDesc());
        values.put("timeString", appUsageTable.getTimeString());
        return values;
    }

    /**
     * Returns an empty list, never null, when nothing matches, because query returns a list on
     * every path.
     */
    public List<AppUsageTable> queryByStudentAndPackage(String studentId, String packageId) {
        String selection = "studentId=? and package=?";
        String[] selectionArgs = {studentId, packageId};
        return query(new AppUsageTable(), selection, selectionArgs);
    }

    public List<AppUsageTable> queryByStudentId(String studentId) {
        String selection = "studentId=?";
        String[] selectionArgs = {studentId};
        return query(new AppUsageTable(), selection, selectionArgs);
    }

    /**
     * A null id or event is logged and ignored. Saving again for the same id replaces the earlier
     * event.
     */
    public void saveCache(String studentId, AppUsageListEvent event) {
        if (studentId == null || event == null) {
            Logger2.error(TAG, "saveCache -> get null cache or id");
            return;
        }
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        cacheMap.put(studentId, event);
    }

    /**
     * Returns false for a missing info, content or student id, or an empty usage map. Otherwise it
     * returns true only if every per-package write succeeded.
     */
    public boolean saveUsageStatInfo(StatisticsInfo info) {
        if (info == null || info.getContent() == null || TextUtils.isEmpty(info.getStudentId())) {
            Logger2.error(TAG, "saveUsageStatInfo -> get illegal statisticsInfo");
            return false;
        }

        Map<String, List<Long>> usageMap = info.getContent().getAppUsage();
        if (usageMap == null || usageMap.isEmpty()) {
            Logger2.error(TAG, "saveUsageStatInfo -> get null phoneUsage");
            return false;
        }
        String studentId = info.getStudentId();
        long cycleTime = info.getCycleTime();
        // The "cycleTime" key is not a package; it carries the cycle start and overrides
        // info.getCycleTime(). It is removed from usageMap so the loop below does not store it as
        // a package row.
        if (usageMap.containsKey("cycleTime")) {
            Logger2.debug(TAG, "saveUsageStatInfo -> contains cycle time");
            cycleTime = PhoneUsageDbHelper.parseCycleTime(usageMap.get("cycleTime"));
            usageMap.remove("cycleTime");
        }
        logCycleTime("saveUsageStatInfo", cycleTime);
        //根据学生ID删除数据库中的历史数据
        if (cycleTime >= TimeUtils.getTodayStartTime()) {
            // Only reports for today or later wipe the student's rows first. An older report keeps
            // existing rows and relies on insertOrUpdate's cycle check. For example, a report for
            // yesterday while today's rows are stored finds a newer stored cycle and writes
            // nothing.
            deleteByStudentId(studentId);
        }
        String deviceId = info.getDeviceId();
        int granularity = info.getGranularity();
        boolean ret = true; //插入数据库的所有数据插入成功才计为true，否则计为false
        for (Map.Entry<String, List<Long>> entry : usageMap.entrySet()) {
            // Entries with a null time list are skipped and do not make ret false.
            if (entry == null || entry.getValue() == null) {
                Logger2.warn(TAG, "saveUsageStatInfo -> get invalid entry");
                continue;
            }
            //待插入或更新的目标数据
            String packageId = entry.getKey();
            AppUsageTable table = new AppUsageTable(studentId, deviceId, packageId, cycleTime, granularity);
            //将entry内的时间片列表设置到table中
            table.setTimeList(entry.getValue());
            //表的每一行数据都插入成功，才表示插入或更新成功
            ret &= insertOrUpdate(table);
        }
        //只有当所有数据都插入成功后才清空缓存
        if (ret) {
            clearCache(studentId);
        }
        return ret;
    }

    /**
     *  发送App使用情况数据刷新广播
     */
    public void sendRefreshBroadcast() {
        // Broadcasts with action and dataType 1. Passing the permission string to sendBroadcast
        // limits delivery to receivers that hold that permission.
        Intent intent = new Intent();
        intent.setAction("com.hihonor.parentcontrol.parent.Action.refresh.db.data");
        intent.putExtra("dataType", 1);
        Logger2.info(TAG, "sendRefreshBroadCast -> send refresh app usage db broad cast");
        AppContextHolder.getAppContext().sendBroadcast(intent, "com.hihonor.parentcontrol.parent.statistics.REFRESH");
    }

    /**
     * With no rows it returns without posting the event. Otherwise each non-null row is rolled to
     * today's start, and the event is posted whatever the individual writes returned.
     */
    public void updateUsageStatDb() {
        List<AppUsageTable> tableList = queryAll();
        if (tableList == null || tableList.isEmpty()) {
            Logger2.warn(TAG, "updateUsageStatDb -> Phone usage Db has no data");
            return;
        }
        long newCycleTime = TimeUtils.getTodayStartTime();
        Logger2.debug(TAG, "updateUsageStatDb -> newDayStartTime:" + newCycleTime);
        for (AppUsageTable table : tableList) {
            if (table == null) {
                Logger2.error(TAG, "updateUsageStatDb -> table is null");
                continue;
            }
            initNewDayTable(table, newCycleTime);
        }
        EventBusHelper.post(new StatRepResponseEvent(0, 1));
    }

    /**
     * A null id is logged. An id with no cache entry is a no-op.
     */
    public void clearCache(String studentId) {
        if (studentId == null) {
            Logger2.error(TAG, "clearCache -> get null cache or id");
            return;
        }
        if (cacheMap != null) {
            cacheMap.remove(studentId);
        }
    }

    /**
     * An empty or null id returns false without touching the provider. Success is whatever
     * deleteWhere reports, and exceptions from the resolver are not caught here.
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(logTag, "deleteByStudentId -> get invalid params");
            return false;
        }
        String selection = "studentId=?";
        String[] selectionArgs = {studentId};
        return super.deleteWhere(new AppUsageTable(), selection, selectionArgs);
    }

    /**
     * Returns null when there is no map, the id is empty, or no event was saved for that id.
     */
    public AppUsageListEvent getCache(String studentId) {
        if (cacheMap == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "getCache -> no cache found");
            return null;
        }
        return cacheMap.get(studentId);
    }

    /**
     * Upsert keyed on student and package. With no stored rows it inserts. If any stored row has a
     * cycle at or before the new one, every row for that student and package is overwritten. If
     * all stored rows are newer, nothing is written and true is returned. Example: stored cycle
     * today, new cycle yesterday, so the row is kept and the method returns true.
     */
    public boolean insertOrUpdate(AppUsageTable table) {
        if (table == null) {
            Logger2.error(TAG, "insertOrUpdate -> get null table");
            return false;
        }
        String studentId = table.getStudentId();
        String packageId = table.getPackageId();
        List<AppUsageTable>  tables = queryByStudentAndPackage(studentId, packageId);
        if (tables == null || tables.isEmpty()) {
            return super.insert(table);
        }
        boolean shouldUpdate = false;
        for (AppUsageTable storedTable : tables) {
            if (storedTable == null) {
                continue;
            }
            // 如果原有的数据不晚于新数据的时间，更新原有数据
            if (storedTable.getCycleTime() <= table.getCycleTime()) {
                shouldUpdate = true;
            }
        }
        if (shouldUpdate) {
            Logger2.info(TAG, "insertOrUpdate -> old data is in database, update it");
            String whereClause = "studentId=? and package=?";
            String[] whereArgs = {studentId, packageId};
            return super.updateWhere(table, whereClause, whereArgs);
        }
        Logger2.info(TAG, "insertOrUpdate -> data is in database don't need to update");
        return true;
    }

    @Override
    protected ContentValues toValues(AppUsageTable table) {
        return toContentValues(table);
    }

    @Override
    protected ContentValues toUpdateValues(AppUsageTable table) {
        return toContentValues(table);
    }

    @Override
    protected AppUsageTable fromCursor(Cursor cursor) {
        AppUsageTable table = new AppUsageTable();
        // A null cursor gives an empty entity rather than null, so query would still add it to
        // its list.
        if (cursor == null) {
            return table;
        }
        // Reads the same eight columns that toContentValues writes, so a read followed by
        // insertOrUpdate writes every field back unchanged.
        String valStudentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String valDeviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int valGranularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        long valCycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        String valPackageId = cursor.getString(cursor.getColumnIndex("package"));
        String valPackageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String valPackageDesc = cursor.getString(cursor.getColumnIndex("packageDesc"));
        String valTimeString = cursor.getString(cursor.getColumnIndex("timeString"));

        table.setStudentId(valStudentId);
        table.setDeviceId(valDeviceId);
        table.setGranularity(valGranularity);
        table.setCycleTime(valCycleTime);
        table.setPackageId(valPackageId);
        table.setPackageName(valPackageName);
        table.setPackageDesc(valPackageDesc);
        table.setTimeString(valTimeString);
        return table;
    }

    /**
     * A null selection with null args asks the provider for every row of the table.
     */
    public List<AppUsageTable> queryAll() {
        return query(new AppUsageTable(), null, null);
    }
}
