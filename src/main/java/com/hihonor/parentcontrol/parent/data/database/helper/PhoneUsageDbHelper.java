/*
 * Keeps phone usage statistics per student, one row per student, granularity and data type
 * ("usageTime" or "unlockTimes"), plus an in-memory map of TimeLimitEvent per member.
 * saveUsageStatInfo splits an incoming StatisticsInfo into one row per type and writes each
 * through insertOrUpdate, then drops the member's cached event once every write has succeeded.
 * updateUsageStatDb moves every row whose cycle time is before today's start onto today through
 * initNewDayTable and then posts a StatRepResponseEvent. queryUsageStatCardData returns the newest
 * daily usage row, or sends a refresh broadcast and returns an empty table when that row belongs
 * to an earlier day.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.apptime.UsageStatHelper;
import com.hihonor.parentcontrol.parent.data.PhoneUsageTable;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 用于处理phone usage stat数据
 *
 */
public class PhoneUsageDbHelper extends BaseProviderHelper<PhoneUsageTable> {
    private static final String TAG = "PhoneUsageDbHelper";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built helper.
     */
    private static volatile PhoneUsageDbHelper instance = null;

    /**
     * Cached TimeLimitEvent per member id: filled by saveCache, read by getCache, and cleared by
     * clearCache, which saveUsageStatInfo also calls after a successful save.
     */
    private Map<String, TimeLimitEvent> usageCache;
    /**
     * Private, so the single shared instance from getInstance is the only one.
     */
    private PhoneUsageDbHelper() {
        usageCache = new HashMap<>();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static PhoneUsageDbHelper getInstance() {
        if (instance == null) {
            synchronized (PhoneUsageDbHelper.class) {
                if (instance == null) {
                    instance = new PhoneUsageDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 如果从数据库中读出来的数据不是当天的数据
     * 则初始化数据库内的表中数据
     *
     * @param table 在数据库中的表格
     */
    private void initNewDayTable(PhoneUsageTable table, long cycleTime) {
        long cycleTimeInDb = table.getCycleTime();
        // A row already at or after the new cycle start is left alone, so a second run of
        // updateUsageStatDb on the same day writes nothing.
        if (cycleTimeInDb >= cycleTime) {
            Logger2.warn(TAG, "initNewDayTable -> table in db need not refresh");
            return;
        }

        Logger2.debug(TAG, "initNewDayTable -> start init new table, new cycleTime:" + cycleTime);
        String oldTimeString = table.getTimeString();
        int granularity = table.getGranularity();
        // Whole days elapsed in local time, truncated. Example: a gap of 172,800,000 ms gives 2,
        // and a gap of 1.5 days gives 1.
        TimeZone timeZone = TimeZone.getDefault();
        int oldDayNumber = (int)((cycleTime + timeZone.getOffset(cycleTime)
                - cycleTimeInDb - timeZone.getOffset(cycleTimeInDb)) / 86400000L);
        // The helper gets the row's granularity, the count of elapsed days and the old string, and
        // returns the string to store for the new cycle.
        String newTimeString = UsageStatHelper.buildDayTimeString(granularity,
                oldDayNumber, oldTimeString);
        table.setTimeString(newTimeString);
        table.setCycleTime(cycleTime);
        // The stored cycle time is earlier than the new one here, so insertOrUpdate's comparison
        // passes and the matching row is overwritten.
        insertOrUpdate(table);
    }

    private void logCycleTime(String func, long cycleTime) {
        // Formats in the default time zone; used only for the debug log.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date d = new Date(cycleTime);
        Logger2.debug(TAG, func + " -> cycleTime:" + simpleDateFormat.format(d));
    }

    private ContentValues toContentValues(PhoneUsageTable model) {
        ContentValues values = new ContentValues();

        values.put("studentId", model.getStudentId());
        values.put("deviceId", model.getDeviceId());
        values.put("granularity", model.getGranularity());
        values.put("cycleTime", model.getCycleTime());
        values.put("dataType", model.getDataType());
        values.put("timeString", model.getTimeString());
        return values;
    }

    /**
     * 在values中提取cycle time
     *
     * @param values cycle time 所在集合
     * @return cycle time
     */
    public static long parseCycleTime(List<Long> values) {
        // With no values, the start of today from TimeUtils is used instead.
        if (values == null || values.isEmpty()) {
            Logger2.error(TAG, "parseCycleTime -> list is empty");
            return TimeUtils.getTodayStartTime();
        }
        // Only the first element counts; for example, a list [t0, t1] yields t0.
        return values.get(0);
    }

    /**
     * 查询所有的表
     *
     * @return 所有的表
     */
    public List<PhoneUsageTable> queryAllTables() {
        return query(new PhoneUsageTable(), null, null);
    }

    /**
     * 查询表格
     *
     * @param studentId 查询条件
     * @param granularity 查询条件
     * @param dataType 查询条件
     * @return 查询到的表格
     */
    public List<PhoneUsageTable> queryTables(String studentId, int granularity, String dataType) {
        String selection = "studentId=? and granularity=? and dataType=?";
        // Selection arguments are strings, so a granularity of 1 is passed as "1".
        String[] selectionArgs = new String[]{studentId, String.valueOf(granularity), dataType};
        return query(new PhoneUsageTable(), selection, selectionArgs);
    }

    /**
     * 根据查询条件查找表格
     *
     * @param studentId 条件1
     * @param granularity 条件2
     * @return 查询到的表格
     */
    public List<PhoneUsageTable> queryTablesByGranularity(String studentId, int granularity) {
        String selection = "studentId=? and granularity=?";
        String[] selectionArgs = new String[]{studentId, String.valueOf(granularity)};
        return query(new PhoneUsageTable(), selection, selectionArgs);
    }

    /**
     * 查询使用时长统计中使用时间的数据
     *
     * @param studentId 查询ID
     * @return 查询到的数据
     */
    public PhoneUsageTable queryUsageStatCardData(String studentId) {
        String dataType = "usageTime";
        // The usage card reads daily-granularity rows (1) of the "usageTime" type.
        List<PhoneUsageTable> tables = queryTables(studentId, 1, dataType);
        if (tables == null || tables.isEmpty()) {
            Logger2.error(TAG, "queryUsageStatCardData -> query no data");
            return new PhoneUsageTable();
        }
        // Keeps the row with the largest cycle time, skipping null rows and keeping the earlier
        // row on ties; for example, cycle times 100, 300 and 200 select the row with 300.
        PhoneUsageTable lastStatDays = tables.get(0);
        for (PhoneUsageTable phoneUsageTable : tables) {
            if (phoneUsageTable == null || lastStatDays == null) {
                continue;
            }
            long lastCycleTime = lastStatDays.getCycleTime();
            long cycleTime = phoneUsageTable.getCycleTime();
            if (lastCycleTime < cycleTime) {
                lastStatDays = phoneUsageTable;
            }
        }
        // This is reached only when the first row is null, because the loop never replaces a null
        // starting value.
        if (lastStatDays == null) {
            return lastStatDays;
        }
        long lastCycleTime = lastStatDays.getCycleTime();
        // When the newest row predates today, a refresh is requested and an empty table is
        // returned in place of the previous day's figures.
        if (lastCycleTime < TimeUtils.getTodayStartTime()) {
            sendRefreshBroadcast();
            return new PhoneUsageTable();
        }
        return lastStatDays;
    }

    /**
     * 保存数据到缓存
     *
     * @param memberId 查询ID
     */
    public void saveCache(String memberId, TimeLimitEvent timeLimitEvent) {
        // A null id or event is ignored; an empty id is still accepted here.
        if (memberId == null || timeLimitEvent == null) {
            Logger2.error(TAG, "saveCache -> get null cache or id");
            return;
        }
        if (usageCache == null) {
            usageCache = new HashMap<>();
        }
        usageCache.put(memberId, timeLimitEvent);
    }

    /**
     * 保存使用情况数据, 每种类型的数据都是一张定义好的表格
     *
     * @param statisticsInfo 从设备获取的数据
     * @return 保存结果
     */
    public boolean saveUsageStatInfo(StatisticsInfo statisticsInfo) {
        if (statisticsInfo == null || statisticsInfo.getContent() == null
                || TextUtils.isEmpty(statisticsInfo.getStudentId())) {
            Logger2.error(TAG, "saveUsageStatInfo -> get illegal statisticsInfo");
            return false;
        }
        Map<String, List<Long>> phoneUsage = statisticsInfo.getContent().getPhoneUsage();
        if (phoneUsage == null || phoneUsage.isEmpty()) {
            Logger2.error(TAG, "saveUsageStatInfo -> get null phoneUsage");
            return false;
        }

        String studentId = statisticsInfo.getStudentId();
        String deviceId = statisticsInfo.getDeviceId();
        int granularity = statisticsInfo.getGranularity();
        long cycleTime = statisticsInfo.getCycleTime();
        // A "cycleTime" entry in the usage map takes precedence over the cycle time carried by the
        // StatisticsInfo itself.
        if (phoneUsage.containsKey("cycleTime")) {
            Logger2.debug(TAG, "saveUsageStatInfo -> contains cycle time");
            cycleTime = parseCycleTime(phoneUsage.get("cycleTime"));
        }
        logCycleTime("saveUsageStatInfo", cycleTime);
        boolean result = true;
        // Each known key yields its own row, sharing student, device, granularity and cycle time;
        // other keys are ignored. If neither key is present, result stays true.
        if (phoneUsage.containsKey("usageTime")) {
            PhoneUsageTable phoneUsageTable = new PhoneUsageTable(
                    studentId, deviceId, granularity, cycleTime);
            phoneUsageTable.setDataType("usageTime");
            List<Long> timeInfo = phoneUsage.get("usageTime");
            phoneUsageTable.setTimeStringFromList(timeInfo);
            result = result && insertOrUpdate(phoneUsageTable);
            Logger2.debug(TAG, "saveUsageStatInfo -> " +
                    "INT_USAGE_DATA_TYPE result:" + result);
        }

        if (phoneUsage.containsKey("unlockTimes")) {
            PhoneUsageTable phoneUsageTable = new PhoneUsageTable(
                    studentId, deviceId, granularity, cycleTime);
            phoneUsageTable.setDataType("unlockTimes");
            List<Long> unlockInfo = phoneUsage.get("unlockTimes");
            phoneUsageTable.setTimeStringFromList(unlockInfo);
            // The non-short-circuit & means the unlock row is still written even when the usage
            // row's write failed.
            result = result & insertOrUpdate(phoneUsageTable);
            Logger2.debug(TAG, "saveUsageStatInfo -> " +
                    "INT_UNLOCK_DATA_TYPE result:" + result);
        }
        // The cached event is dropped only when every write above returned true.
        if (result) {
            clearCache(studentId);
        }
        return result;
    }

    /**
     * 发送刷新使用时长数据库广播
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent();
        // Receivers tell the data kind apart by the dataType extra, which is 0 here.
        intent.setAction("com.hihonor.parentcontrol.parent.Action.refresh.db.data");
        intent.putExtra("dataType", 0);
        Logger2.info(TAG, "sendRefreshBroadCast -> "
                + "send refresh phone usage db broad cast");
        // Passing a receiver permission limits delivery to receivers that hold that permission.
        AppContextHolder.getAppContext().sendBroadcast(intent,
                "com.hihonor.parentcontrol.parent.statistics.REFRESH");
    }

    /**
     * 在汇报使用时长后更新使用时长统计数据
     *
     * @param studentId 更新的目标学生
     * @param timeString 使用时间字符串
     */
    public void updateUsageStat(String studentId, String timeString) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(timeString)) {
            Logger2.error(TAG, "updateUsageStat -> null studentId or timeString");
            return;
        }
        String dataType = "usageTime";
        List<PhoneUsageTable> tables = queryTables(studentId, 1, dataType);
        if (tables.isEmpty()) {
            Logger2.error(TAG, "queryUsageStatCardData -> query no data");
            return;
        }
        // Only the first matching row's time string is replaced; its other fields, including cycle
        // time, are written back as read.
        PhoneUsageTable phoneUsageTable = tables.get(0);
        phoneUsageTable.setTimeString(timeString);
        String selection = "studentId=? and granularity=? and dataType=?";
        String[] selectionArgs = {studentId, String.valueOf(1), "usageTime"};
        // The update applies to every row matching this student, granularity 1 and "usageTime".
        super.updateWhere(phoneUsageTable, selection, selectionArgs);
    }

    /**
     * 更新数据库使用时长数据
     */
    public void updateUsageStatDb() {
        List<PhoneUsageTable> phoneUsageTables = queryAllTables();
        if (phoneUsageTables == null || phoneUsageTables.isEmpty()) {
            Logger2.warn(TAG, "updateUsageStatDb -> Phone usage Db has no data");
            return;
        }
        // One start-of-day value is taken for the whole loop, so every refreshed row ends up with
        // the same cycle time.
        long newDayStartTime = TimeUtils.getTodayStartTime();
        Logger2.debug(TAG, "updateUsageStatDb -> newDayStartTime:" + newDayStartTime);
        for (PhoneUsageTable table : phoneUsageTables) {
            if (table == null) {
                Logger2.error(TAG, "updateUsageStatDb -> table is null");
                continue;
            }
            initNewDayTable(table, newDayStartTime);
        }
        // Posted after the loop whether or not any row changed.
        EventBusHelper.post(new StatRepResponseEvent(0, 0));
    }

    /**
     * 清除缓存数据
     *
     * @param memberId 清除数据的目标成员ID
     */
    public void clearCache(String memberId) {
        if (memberId == null) {
            Logger2.error(TAG, "clearCache -> get null cache or id");
            return;
        }
        if (usageCache != null) {
            usageCache.remove(memberId);
        }
    }

    /**
     * 删除数据
     *
     * @param studentId 查询条件
     * @return 删除结果
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            // Logs under the base class's logTag, not this class's TAG.
            Logger2.error(logTag, "deleteByStudentId -> get invalid params");
            return false;
        }
        String whereClause = "studentId=?";
        String[] whereArgs = new String[]{studentId};
        return super.deleteWhere(new PhoneUsageTable(), whereClause, whereArgs);
    }

    /**
     * 从缓存中获取数据
     *
     * @param studentId 查询ID
     * @return 获取的数据
     */
    public TimeLimitEvent getCache(String studentId) {
        if (usageCache == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "getCache -> no cache found");
            return null;
        }
        return usageCache.get(studentId);
    }

    /**
     * insert data in table if not existed, otherwise update it when needed
     *
     * @param phoneUsageTable the model
     * @return the boolean
     */
    public boolean insertOrUpdate(PhoneUsageTable phoneUsageTable) {
        if (phoneUsageTable == null) {
            Logger2.error(TAG, "insertOrUpdate -> get null table");
            return false;
        }
        String studentId = phoneUsageTable.getStudentId();
        int granularity = phoneUsageTable.getGranularity();
        String dataType = phoneUsageTable.getDataType();

        Logger2.debug(TAG, "insertOrUpdate -> query list, table:" + phoneUsageTable.getTimeString());
        // Rows are matched by student, granularity and data type only; device and cycle time do
        // not take part in the match.
        List<PhoneUsageTable> result = queryTables(studentId, granularity, dataType);
        if (result == null || result.isEmpty()) {
            Logger2.info(TAG, "insertOrUpdate -> data not in database, insert it");
            return super.insert(phoneUsageTable);
        }
        boolean shouldUpdate = false;
        // An update happens if any matching row has a cycle time no newer than the incoming one,
        // or if the incoming row is for today. For example, stored 200 with incoming 100 on a past
        // day causes no update, while stored 100 with incoming 200 does.
        for (PhoneUsageTable phoneUsageTableQuery : result) {
            if (phoneUsageTableQuery == null) {
                continue;
            }
            long cycleTimeUpdate = phoneUsageTable.getCycleTime();
            long cycleTimeQuery = phoneUsageTableQuery.getCycleTime();
            // This holds only when the cycle time exactly equals today's start as TimeUtils
            // computes it.
            boolean isCurrentDay = phoneUsageTable.getCycleTime()
                    == TimeUtils.getTodayStartTime();
            if (cycleTimeQuery <= cycleTimeUpdate || isCurrentDay) {
                shouldUpdate = true;
            }
        }

        if (!shouldUpdate) {
            Logger2.info(TAG, "insertOrUpdate -> data is in database "
                    + "don't need to update");
            // Newer stored data counts as success, so callers such as saveUsageStatInfo do not
            // treat a skipped write as a failure.
            return true;
        }
        String selection = "studentId=? and granularity=? and dataType=?";
        String[] selectionArgs = {studentId, String.valueOf(granularity), dataType};
        Logger2.info(TAG, "insertOrUpdate -> old data is in database, update it");
        // The update is written to every row that matched, not only to those that passed the
        // comparison.
        return super.updateWhere(phoneUsageTable, selection, selectionArgs);
    }

    @Override
    protected ContentValues toValues(PhoneUsageTable object) {
        // Inserts and updates use the same column set, so a new column added in toContentValues
        // reaches both paths.
        return toContentValues(object);
    }

    @Override
    protected ContentValues toUpdateValues(PhoneUsageTable object) {
        return toContentValues(object);
    }

    @Override
    protected PhoneUsageTable fromCursor(Cursor cursor) {
        PhoneUsageTable res = new PhoneUsageTable();

        // A null cursor yields an empty table rather than null.
        if (cursor == null) {
            return res;
        }

        String studentId = cursor.getString(
                cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(
                cursor.getColumnIndex("deviceId"));
        int granularity = cursor.getInt(
                cursor.getColumnIndex("granularity"));
        long cycleTime = cursor.getLong(
                cursor.getColumnIndex("cycleTime"));
        String dataType = cursor.getString(
                cursor.getColumnIndex("dataType"));
        String timeString = cursor.getString(
                cursor.getColumnIndex("timeString"));

        res.setStudentId(studentId);
        res.setDeviceId(deviceId);
        res.setGranularity(granularity);
        res.setCycleTime(cycleTime);
        res.setDataType(dataType);
        res.setTimeString(timeString);

        return res;
    }
}
