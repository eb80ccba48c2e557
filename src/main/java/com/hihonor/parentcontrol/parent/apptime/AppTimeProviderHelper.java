/*
 * Static helpers that read and write per-student app time-limit rows through the ContentResolver
 * at AppTime.CONTENT_URI, where each row is identified by package_name together with studentId.
 * Read methods run a query, walk the cursor, and build a list or a map keyed by package name. Each
 * query closes its cursor in a finally block, and caught SQL or cursor exceptions are logged and
 * turned into empty results or null. getAppTime inserts a default row when none exists, so
 * saveAppTimeJson and saveGroupId work as read-modify-write: they call getAppTime, change fields,
 * then rewrite the whole row through updateAppTime. resetAllAppTimesToDefault collects a student's
 * package names, deletes that student's rows, and inserts one default row per package.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.hihonor.parentcontrol.parent.data.AppTime;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provider操作类
 */
public class AppTimeProviderHelper {
    private static final String TAG = "AppTimeProviderHelper";

    /**
     * 获取URI
     *
     * @return URI
     */
    private static Uri getAppTimeUri() {
        // Every query, insert, update and per-package delete takes its URI from here, while
        // clearAppTimesForStudent names AppTime.CONTENT_URI directly, which is the same value.
        return AppTime.CONTENT_URI;
    }

    /**
     * 删除计时数据
     *
     * @param context     context
     * @param packageName packageName
     */
    public static void deleteTimeLimit(Context context, String packageName, String studentId) {
        // Only context and studentId are checked, so packageName goes into the selection arguments
        // unvalidated.
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "delTimeLimit -> get null params");
            return;
        }
        // Removes every row that matches both package and student, and the returned count is 0
        // when no row exists. No exception is caught here, unlike in clearAppTimesForStudent.
        int deleteCount = context.getContentResolver().delete(getAppTimeUri(),
                "package_name=? and studentId=?",
                new String[]{packageName, studentId});
        Logger2.debug(TAG, "delTimeLimit -> app:" + packageName + " deleted. count:" + deleteCount);
    }


    /**
     * 清理数据
     *
     * @param context context
     */
    public static boolean clearAppTimesForStudent(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryAppTimeStatusOn -> get null context or studentId");
            return false;
        }
        // Returns true whenever the delete call completes, even if it removed zero rows. Only
        // SQLiteException is caught, and the false result lets resetAllAppTimesToDefault fall back
        // to deleting package by package.
        try {
            context.getContentResolver().delete(AppTime.CONTENT_URI, "studentId = ?",
                    new String[]{studentId});
            return true;
        } catch (SQLiteException e) {
            Logger2.error(TAG, "delTimeLimitDataInDb -> SQLiteException");
        }
        return false;
    }

    /**
     * 插入一条appTime数据
     *
     * @param context context
     * @param appTime appTime
     */
    private static void insertAppTime(Context context, AppTime appTime) {
        // Has no null checks, so callers must pass a non-null context and appTime. The insert's
        // returned Uri is ignored.
        ContentValues values = toContentValues(appTime);
        context.getContentResolver().insert(getAppTimeUri(), values);
    }

    /**
     * 插入一条默认值
     *
     * @param context     context
     * @param packageName packageName
     * @return AppTime
     */
    private static AppTime insertDefaultAppTime(Context context, String packageName, String studentId) {
        Logger2.debug(TAG, "insertDefaultAppTime -> package name: " + packageName);
        // The new row holds whatever initial values the AppTime constructor sets for every column
        // other than package and student.
        AppTime defaultAppTime = new AppTime(packageName, studentId);
        insertAppTime(context, defaultAppTime);
        // Returns the in-memory object rather than re-reading the row, so any value the provider
        // fills in on insert does not appear here. The object is returned even if the insert wrote
        // nothing.
        return defaultAppTime;
    }

    /**
     * 将数据实体类的数据 设置 ContentValues
     *
     * @param appTime appTime
     * @return ContentValues
     */
    private static ContentValues toContentValues(AppTime appTime) {
        // These column names must match the ones read back in getAppTime and queryAppTimeMap.
        // Because all nine columns are written, an update overwrites the full row, not only the
        // field a caller changed.
        ContentValues values = new ContentValues();
        values.put("studentId", appTime.getStudentId());
        values.put("package_name", appTime.getPackageName());
        values.put("usage_date", appTime.getUsageDate());
        values.put("time_usage", appTime.getTimeUsage());
        values.put("day", appTime.getDay());
        values.put("time_total", appTime.getTimeTotal());
        values.put("status", appTime.getStatus());
        values.put("type", appTime.getType());
        values.put("group_id", appTime.getGroupId());
        return values;
    }

    /**
     * 获取数据库中APP时间限制列表
     *
     * @param context context
     * @return 获取数据库中APP时间限制列表
     */
    public static List<AppLimitInfo.AppTimeJson> getAppTimeJsonList(Context context, String studentId) {
        // The result is never null: an empty list means bad arguments, no rows, or that every row
        // was filtered out.
        List<AppLimitInfo.AppTimeJson> result = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "parseSettingAppTimes -> get illegal params");
            return result;
        }
        // Considers only rows whose group_id is 0. The map is keyed by package name, so the output
        // holds at most one entry per package.
        Map<String, AppTime> appTimesMap = getAppTimesByGroup(context, studentId, 0);
        if (appTimesMap == null || appTimesMap.isEmpty()) {
            return result;
        }
        for (AppTime appTime : appTimesMap.values()) {
            if (appTime == null) {
                continue;
            }
            int type = appTime.getType();
            int status = appTime.getStatus();
            // 跳过类型为1且状态为0的应用
            if (type == 1 && status == 0) {
                continue;
            }
            String packageName = appTime.getPackageName();
            // The stored time_total becomes the limit time sent out in the JSON entry.
            int limitTime = appTime.getTimeTotal();
            AppLimitInfo.AppTimeJson appTimeJson = new AppLimitInfo.AppTimeJson();
            appTimeJson.setPackageName(packageName);
            appTimeJson.setType(type);
            appTimeJson.setLimitTime(limitTime);
            result.add(appTimeJson);
        }
        return result;
    }

    /**
     * 查询数据库 获取所有分组管理 Map(packageName->groupId)
     *
     * @param context context
     * @return 分组管理 Map
     */
    public static Map<String, Integer> getAppGroupIds(Context context, String studentId) {
        Map<String, Integer> map = new HashMap<>(0);
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryAllAppInGroup -> get null context or empty student id");
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(getAppTimeUri(), null,
                            "studentId = ?", new String[]{studentId}, null);
            // A false moveToFirst means no rows, so an empty map is returned, and the finally
            // block still closes the cursor on this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                return map;
            }
            do {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                // If a package appears in several rows, the last row read decides its group. If an
                // exception is caught part-way, the entries already added are still returned.
                map.put(packageName, groupId);
            } while (cursor.moveToNext());
        } catch (SQLException e) {
            Logger2.error(TAG, "queryAppTimeStatusOn: sql exception");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "queryAppTimeStatusOn: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            Logger2.error(TAG, "queryAppTimeStatusOn -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
        return map;
    }

    /**
     * 查询数据库 获取所有限制使用 APP 的包名
     *
     * @param context context
     * @return 限制使用 APP 的包名
     */
    public static List<String> getRestrictedApps(Context context, String studentId) {
        List<String> dataList = new ArrayList<>(0);
        // studentId is checked before context, so an empty studentId returns early even when
        // context is null.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryRestrictedAppList -> get null context or empty student id");
            return dataList;
        }
        String[] selectArgs = {studentId};
        if (context == null) {
            Logger2.warn(TAG, "queryAppListBySelection failed for con null");
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getAppTimeUri(), null,
                        "studentId = ? and type = 0", selectArgs, null);
                if (cursor == null) {
                    Logger2.warn(TAG, "queryAppListBySelection failed for cursor null");
                } else if (cursor.moveToFirst()) {
                    // Reading the first row before the while loop has the same effect as a
                    // do-while, so every row is collected in cursor order.
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    dataList.add(packageName);
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("package_name"));
                        dataList.add(name);
                    }
                }
            } catch (SQLException e) {
                Logger2.error(TAG, "queryAppListBySelection : sql exception");
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "queryAppListBySelection: IllegalStateException");
            } catch (CursorIndexOutOfBoundsException e) {
                Logger2.error(TAG, "queryAppListBySelection -> CursorIndexOutOfBoundsException");
            } finally {
                CursorUtils.close(cursor);
            }
        }
        // Logged on every path, including after a caught exception, when the size is simply the
        // count collected so far.
        Logger2.debug(TAG, "queryAppListBySelection -> get list size:" + dataList.size());
        return dataList;
    }

    /**
     * 查询数据库 获取所有符合条件选择的app列表
     *
     * @param context context
     * @return 包名列表
     */
    private static List<String> queryPackageNames(Context context, String selection) {
        // The selection is passed with null arguments, so callers must build and escape any values
        // into it, as resetAllAppTimesToDefault does with sqlEscapeString.
        List<String> dataList = new ArrayList<>(0);
        if (context == null) {
            Logger2.warn(TAG, "queryAppListBySelection failed for con null");
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getAppTimeUri(), null, selection, null, null);
                if (cursor == null) {
                    Logger2.warn(TAG, "queryAppListBySelection failed for cursor null");
                } else if (cursor.moveToFirst()) {
                    dataList.add(cursor.getString(cursor.getColumnIndex("package_name")));
                    while (cursor.moveToNext()) {
                        dataList.add(cursor.getString(cursor.getColumnIndex("package_name")));
                    }
                }
            } catch (SQLException e) {
                Logger2.error(TAG, "queryAppListBySelection : sql exception");
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "queryAppListBySelection: IllegalStateException");
            } catch (CursorIndexOutOfBoundsException e) {
                Logger2.error(TAG, "queryAppListBySelection -> CursorIndexOutOfBoundsException");
            } finally {
                CursorUtils.close(cursor);
            }
        }
        Logger2.debug(TAG, "queryAppListBySelection -> get list size:" + dataList.size());
        return dataList;
    }

    /**
     * 查询数据库中指定appTime 封装类
     *
     * @param context     context
     * @param packageName packageName
     * @return AppTime
     */
    public static AppTime getAppTime(Context context, String packageName, String studentId) {
        // Invalid arguments return null without inserting anything, so callers cannot tell them
        // apart from a failed query.
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(studentId)) {
            return null;
        }
        AppTime appTime;

        String[] selectArgs = {packageName, studentId};
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(getAppTimeUri(), null,
                            "package_name=? and studentId =?", selectArgs,
                            null);
            // 数据为空时 先新建 再返回
            if (cursor == null) {
                // The insert's outcome is not checked, so the returned default object is used as
                // if it were stored.
                appTime = insertDefaultAppTime(context, packageName, studentId);
            } else {
                int count = cursor.getCount();
                Logger2.debug(TAG, "queryAppTime -> count: " + count);
                if (count == 0) {
                    appTime = insertDefaultAppTime(context, packageName, studentId);
                } else {
                    // A fresh cursor sits before the first row, so this moves to row one. If
                    // duplicate rows exist, only the first is read.
                    cursor.moveToNext();
                    String cursorPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    // The student id comes from the argument rather than the cursor, and it equals
                    // the row's value because of the selection.
                    appTime = new AppTime(cursorPackageName, studentId);
                    appTime.setUsageDate(cursor.getString(cursor.getColumnIndex("usage_date")));
                    appTime.setTimeUsage(cursor.getInt(cursor.getColumnIndex("time_usage")));
                    appTime.setDay(cursor.getString(cursor.getColumnIndex("day")));
                    appTime.setTimeTotal(cursor.getInt(cursor.getColumnIndex("time_total")));
                    appTime.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    appTime.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                    appTime.setType(cursor.getInt(cursor.getColumnIndex("type")));
                }
            }
            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the caller receives the object.
            return appTime;
        } catch (SQLException e) {
            Logger2.error(TAG, "queryAppTime: sql exception");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "queryAppTime: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            Logger2.error(TAG, "queryAppTime -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
        // Reached only after one of the caught exceptions. saveAppTimeJson and saveGroupId treat
        // this null as a reason to stop without writing.
        return null;
    }

    /**
     * 获取指定 APP 分组 Map
     *
     * @param context context
     * @return 应用列表
     */
    public static Map<String, AppTime> getAppTimesByGroup(Context context, String studentId, Integer groupId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryAppTimesByGroupId -> get illegal params");
            return new HashMap<>();
        }
        String selection = "studentId = ? and group_id =?";
        // groupId is passed as text through String.valueOf, so 0 becomes "0", and the provider
        // compares it against group_id.
        String[] selectArgs = {studentId, String.valueOf(groupId)};
        return queryAppTimeMap(context, selection, selectArgs);
    }

    /**
     * 查询数据库 获取所有APP使用分类
     *
     * @param context context
     * @return 分类 Map
     */
    public static Map<String, Integer> getAppTypes(Context context, String studentId) {
        Map<String, Integer> map = new HashMap<>();
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryAppsTypes -> null context or empty student id.");
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(getAppTimeUri(), null,
                            "studentId = ?", new String[]{studentId}, null);
            // moveToNext on a fresh cursor moves to the first row, so an empty cursor skips the
            // loop. Only SQLException and IllegalStateException are caught here, and other runtime
            // exceptions reach the caller.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // A later row for the same package replaces the earlier type in the map.
                    map.put(packageName, type);
                }
            }
        } catch (SQLException e) {
            Logger2.error(TAG, "getTopAppTypeId -> sql exception");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "getTopAppTypeId -> IllegalStateException");
        } finally {
            CursorUtils.close(cursor);
        }
        return map;
    }

    /**
     * 组装查询appTimeMap
     *
     * @param context   context
     * @param selection selection
     * @param values    values
     * @return appTimeMap
     */
    public static Map<String, AppTime> queryAppTimeMap(Context context, String selection, String[] values) {
        // An ArrayMap keyed by package name, so if several matching rows share a package, the last
        // one read replaces the earlier ones.
        Map<String, AppTime> appTimeMap = new ArrayMap<>();
        if (context == null) {
            Logger2.error(TAG, "queryAll -> get null context");
            return appTimeMap;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getAppTimeUri(), null, selection, values, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    // Unlike getAppTime, the student id is read from each row, because the
                    // caller's selection need not fix one student.
                    String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
                    AppTime appTime = new AppTime(packageName, studentId);
                    appTime.setUsageDate(cursor.getString(cursor.getColumnIndex("usage_date")));
                    appTime.setTimeUsage(cursor.getInt(cursor.getColumnIndex("time_usage")));
                    appTime.setDay(cursor.getString(cursor.getColumnIndex("day")));
                    appTime.setTimeTotal(cursor.getInt(cursor.getColumnIndex("time_total")));
                    appTime.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    appTime.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                    appTime.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    appTimeMap.put(packageName, appTime);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Logger2.error(TAG, "queryAll: sql exception");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "queryAll: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            Logger2.error(TAG, "queryAll -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
        return appTimeMap;
    }

    /**
     * 查询数据库 获取所有限制使用 APP 的包名
     *
     * @param context context
     * @return 限制使用 APP 的包名
     */
    public static List<String> getBlockedApps(Context context, String studentId) {
        List<String> dataList = new ArrayList<>(0);
        // Same flow as getRestrictedApps but filtered on status = 1 instead of type = 0.
        if (TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryRestrictedAppList -> get null context or empty student id");
            return dataList;
        }
        String[] selectArgs = {studentId};
        if (context == null) {
            Logger2.warn(TAG, "queryAppListBySelection failed for con null");
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getAppTimeUri(), null,
                        "studentId = ? and status = 1", selectArgs, null);
                if (cursor == null) {
                    Logger2.warn(TAG, "queryAppListBySelection failed for cursor null");
                } else if (cursor.moveToFirst()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    dataList.add(packageName);
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("package_name"));
                        dataList.add(name);
                    }
                }
            } catch (SQLException e) {
                Logger2.error(TAG, "queryAppListBySelection : sql exception");
            } catch (IllegalStateException e) {
                Logger2.error(TAG, "queryAppListBySelection: IllegalStateException");
            } catch (CursorIndexOutOfBoundsException e) {
                Logger2.error(TAG, "queryAppListBySelection -> CursorIndexOutOfBoundsException");
            } finally {
                CursorUtils.close(cursor);
            }
        }
        Logger2.debug(TAG, "queryAppListBySelection -> get list size:" + dataList.size());
        // This hard-coded package name is never returned in the list. Finding it is logged as an
        // error.
        if (dataList.contains("com.hihonor.parentcontrol")) {
            dataList.remove("com.hihonor.parentcontrol");
            Logger2.error(TAG, "Why does the child package name exist?");
        }
        return dataList;
    }

    /**
     * 移除重复数据
     * @param aList 原始数据
     * @return aList
     */
    public static List<String> removeDuplicates(List<String> aList) {
        // Lists of zero or one element come back unchanged. Otherwise the first occurrence of each
        // value is kept in its original order, for example [a, b, a, c] becomes [a, b, c]. The
        // input list is changed in place and the same instance is returned, so it must be
        // modifiable.
        if (aList.size() < 2) {
            return aList;
        }
        Set<String> set = new HashSet<>();
        List<String> newList = new ArrayList<>();
        for (String element : aList) {
            if (set.add(element)) {
                newList.add(element);
            }
        }
        aList.clear();
        aList.addAll(newList);
        return aList;
    }

    /**
     * 根据AppTimeJson 更新数据
     *
     * @param context    context
     * @param appTimeJson appTimeJson
     */
    public static void saveAppTimeJson(Context context, AppLimitInfo.AppTimeJson appTimeJson, String studentId) {
        // studentId is not checked here, but an empty one makes getAppTime return null, which ends
        // the method below.
        if (context == null) {
            Logger2.error(TAG, "saveAppTimeJsonToDb -> get null context");
            return;
        }
        if (appTimeJson == null || appTimeJson.isInvalid()) {
            Logger2.error(TAG, "saveAppTimeJsonToDb -> get invalid app time json");
            return;
        }
        String packageName = appTimeJson.getPackageName();
        // 限制时长
        int limitTime = appTimeJson.getLimitTime();
        // 分类
        int type = appTimeJson.getType();
        // When the package has no row yet, getAppTime inserts a default one, so the update that
        // follows always has a row to match.
        AppTime appTime = getAppTime(context, packageName, studentId);
        if (appTime == null) {
            Logger2.error(TAG, "saveAppTimeJsonToDb -> get null app time");
            return;
        }
        appTime.setTimeTotal(limitTime);
        // 类型为0时更新类型，否则按应用列表中的状态更新status
        if (type == 0) {
            // For example, an incoming type of 0 stores type 0 and leaves status unchanged. An
            // incoming type of 2 keeps the stored type and sets status to 1 only if the app list
            // reports status 1 for that package. In every case, time_total takes the incoming
            // limit.
            appTime.setType(type);
        } else if (AppListDbHelper.getInstance().getStatusByPackage(packageName) == 1) {
            appTime.setStatus(1);
        }
        // The whole row is rewritten from this object, so fields that were not changed here are
        // written back with the values just read.
        updateAppTime(context, appTime, studentId);
    }

    /**
     * 更新所有PackageName为默认值
     *
     * @param context context
     */
    public static void resetAllAppTimesToDefault(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "updateAllAppTimeToDefault -> get null context or studentId");
            return;
        }
        // queryPackageNames takes no selection arguments, so the student id is escaped into a
        // quoted SQL literal here.
        List<String> packageTmp = queryPackageNames(context,
                "studentId = " + DatabaseUtils.sqlEscapeString(studentId));
        if (packageTmp == null || packageTmp.isEmpty()) {
            Logger2.error(TAG, "updateAllAppTimeToDefault -> get empty list");
            return;
        }
        // 去重
        Set<String> packageSet = new HashSet<>(packageTmp);
        // Copying through a HashSet removes duplicates but loses order, so the default rows are
        // re-inserted in no fixed order.
        packageTmp.clear();
        packageTmp.addAll(packageSet);
        Logger2.error(TAG, "updateAllAppTimeToDefault -> get list size:" + packageTmp.size());
        // The student's rows are deleted in bulk first. If that throws, delSuc is false and each
        // package is deleted on its own before its insert, so either way each package ends with a
        // single default row.
        boolean delSuc = clearAppTimesForStudent(context, studentId);
        for (String packageName : packageTmp) {
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (!delSuc) {
                deleteTimeLimit(context, packageName, studentId);
            }
            // Every column is reset to the constructor's defaults, including the group id, type
            // and limit values set earlier.
            insertDefaultAppTime(context, packageName, studentId);
        }
    }

    /**
     * 保存应用的分组
     *
     * @param context     context
     * @param packageName 应用
     * @param groupId     分组ID
     */
    public static void saveGroupId(Context context, String packageName, int groupId, String studentId) {
        // Only positive group ids are accepted. studentId is not checked here, but an empty one
        // makes getAppTime return null.
        if (context == null || TextUtils.isEmpty(packageName) || groupId <= 0) {
            Logger2.error(TAG, "saveGroupToDb -> get invalid params");
            return;
        }
        // Fetches the row, inserting a default one if needed, so that only the group id changes
        // and the other columns keep their stored values.
        AppTime appTime = getAppTime(context, packageName, studentId);
        if (appTime == null) {
            Logger2.error(TAG, "saveGroupToDb -> get null app time");
            return;
        }
        appTime.setGroupId(groupId);
        updateAppTime(context, appTime, studentId);
    }

    /**
     * 更新一条appTime数据
     *
     * @param context context
     * @param appTime appTime
     */
    public static void updateAppTime(Context context, AppTime appTime, String studentId) {
        if (context == null || appTime == null || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "updateAppTime -> get null params");
            return;
        }
        // Mutates the caller's object so that the studentId written in the values matches the one
        // in the where clause.
        appTime.setStudentId(studentId);
        String packageName = appTime.getPackageName();
        String[] selectArgs = {packageName, studentId};
        // The updated-row count is ignored. If no row matches, nothing is written and no row is
        // inserted, unlike the fallback in getAppTime.
        context.getContentResolver()
                .update(getAppTimeUri(), toContentValues(appTime),
                        "package_name=? and studentId =?", selectArgs);
    }
}
