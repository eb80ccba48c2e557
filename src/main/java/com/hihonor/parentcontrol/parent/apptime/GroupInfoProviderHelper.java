/*
 * Keeps per-student app groups in two content-provider tables: group_info rows hold a group's id,
 * name, type and time, and app_time rows tie each package to a group through group_id. Reads join
 * the two, so queryAllGroupInfos loads group rows and attaches the packages found in app_time,
 * dropping any group that has none. Writes use ContentResolver insert, update and delete, or the
 * provider's "exec_sql" and "exec_transaction" call methods with SQL built here and quoted by
 * escapeSql. After membership changes, refreshGroupInfoList deletes groups that no app points to
 * and folds single-app groups back into per-app settings. insertGroupInfo and updateGroupInfo
 * never keep a type 2 or type 3 group, which the log text calls always-allow and forbid-use; they
 * convert its apps to single-app settings instead.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.AppTime;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.data.database.ParentContentProvider;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * All members are static and the class holds no state of its own. Every call reads or writes the
 * provider directly, so results always reflect the tables at the moment of the call.
 */
public class GroupInfoProviderHelper {
    /**
     * Builds the AppLimitInfo.Group list for one student. Each group's app list comes from the
     * keys of AppTimeProviderHelper.getAppTimesByGroup, not from GroupInfo's package names. Groups
     * whose app-time map is null or empty are left out. The order follows HashMap iteration, so
     * callers must not rely on it. Bad parameters or no stored groups give an empty list, never
     * null.
     */
    public static List<AppLimitInfo.Group> parseAllGroupInfo(Context context, String studentId) {
        List<AppLimitInfo.Group> groupList = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper", "parseAllGroupInfo -> get illegal params");
            return groupList;
        }

        Map<Integer, GroupInfo> map = queryAllGroupInfos(context, studentId);
        if (map == null || map.isEmpty()) {
            return groupList;
        }

        Map<String, AppTime> appTimeMap;
        AppLimitInfo.Group group;
        List<String> appList;
        GroupInfo groupInfo;
        for (Entry<Integer, GroupInfo> entry : map.entrySet()) {
            Integer groupId = entry.getKey();
            groupInfo = entry.getValue();
            // This issues one extra provider query for each group in the map.
            appTimeMap = AppTimeProviderHelper.getAppTimesByGroup(context, studentId, groupId);
            if (!(appTimeMap == null || appTimeMap.isEmpty())) {
                group = new AppLimitInfo.Group();
                appList = new ArrayList<>();
                group.setGroupName(groupInfo.getGroupName());
                group.setGroupId(groupInfo.getGroupId());
                appList.addAll(appTimeMap.keySet());
                group.setAppList(appList);
                group.setLimitTime(groupInfo.getTime());
                group.setGroupType(groupInfo.getType());
                groupList.add(group);
            }
        }

        return groupList;
    }

    /**
     * Stores a group under its own id, or under the next free id if its id is not positive. Unlike
     * insertGroupInfo, it links apps through AppTimeProviderHelper.saveGroupId one package at a
     * time and never runs refreshGroupInfoList. As a result, single-app and unused groups stay in
     * the table after this call.
     */
    public static void saveGroupToDb(Context context, AppLimitInfo.Group group,
                                     String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "saveAppTimeJsonToDb -> get null context or student id");
            return;
        }

        if (group == null || group.isInvalid()) {
            Logger2.error("GroupInfoProviderHelper", "saveGroupToDb -> get invalid group");
            return;
        }

        String groupName = group.getGroupName();
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupName(groupName);
        groupInfo.setGroupId(group.getGroupId());
        groupInfo.setTime(group.getLimitTime());
        groupInfo.setType(group.getGroupType());
        groupInfo.setStudentId(studentId);

        List<String> packageNames = group.getAppList();
        groupInfo.setPackageNames(packageNames);

        // The result is 0 when the insert returns no URI, when the app list is empty, or when the
        // row cannot be read back. The loop below still runs in that case and passes 0 as the
        // group id.
        int groupId = insertGroupAndGetId(context, groupInfo);
        for (String pkgName : packageNames) {
            AppTimeProviderHelper.saveGroupId(context, pkgName, groupId, studentId);
        }
    }

    /**
     * Flattens the map from queryAllGroupInfos into a list whose order follows HashMap iteration.
     * That map is never null, so the size check is enough.
     */
    public static List<GroupInfo> queryAllGroupInfosAsList(Context context, String studentId) {
        List<GroupInfo> result = new ArrayList<>(0);

        Map<Integer, GroupInfo> map = queryAllGroupInfos(context, studentId);
        if (map.size() == 0) {
            Logger2.warn("GroupInfoProviderHelper", "queryAllGroupInfosAsList -> empty map");
            return result;
        }

        for (Entry<Integer, GroupInfo> entry : map.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    /**
     * A type 2 or type 3 group is not stored. Its apps are turned back into single-app settings,
     * unlinked from any group, and the table is refreshed, so data's group id is left as it was.
     * Any other type is inserted as a new row. When it has apps, the stored group_id is read back,
     * the apps are linked, the table is refreshed, and the id is written back into data. All
     * provider errors caught below are only logged.
     */
    public static void insertGroupInfo(Context context, GroupInfo data, String studentId) {
        if (isInvalidGroupInsert(context, data, studentId)) {
            return;
        }

        Cursor cursor = null;
        try {
            if (data.getType() == 2 || data.getType() == 3) {
                if (data.getType() == 2) {
                    Logger2.warn("GroupInfoProviderHelper",
                            "insertGroupInfo -> group is set to always allow, transform to single apps");
                    // Resets the app_time type column to 0 for these packages before they are
                    // unlinked.
                    unsetAppsWhiteList(context, data.getPackageNames(), studentId);
                }

                if (data.getType() == 3) {
                    Logger2.warn("GroupInfoProviderHelper",
                            "insertGroupInfo -> group is set to forbid use, transform to single apps");
                    // Sets status 1 and time_total 0 for these packages and marks them with type
                    // 1. Each one then acts as a single app with a zero time limit.
                    detachAppsFromForbidGroup(context, data.getPackageNames(), studentId);
                }

                Logger2.debug("GroupInfoProviderHelper",
                        "insertGroupInfo -> remove apps belong to group, and refresh groupList");
                removeAppsBelongToGroup(context, data.getPackageNames(), studentId);
                refreshGroupInfoList(context, studentId);
            } else {
                data.setStudentId(studentId);
                // This can change data: when data's group id is not positive, buildGroupValues
                // assigns the current maximum id plus one before the values are built.
                ContentValues values = buildGroupValues(context, data);
                Uri resultUri = context.getContentResolver().insert(getGroupInfoUri(), values);
                if (resultUri != null && data.getPackageNames() != null &&
                        !data.getPackageNames().isEmpty()) {
                    Logger2.debug("GroupInfoProviderHelper", "insertGroupInfo -> insert seccuss:");
                    // The last path segment of the returned URI is taken as the new row's rowid.
                    // The row is fetched back by it to learn the group_id that was stored.
                    String[] selectionArgs = {resultUri.getLastPathSegment()};
                    cursor = context.getContentResolver().query(getGroupInfoUri(),
                            null, "rowId=?", selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                        // Apps are linked only for a positive id. The id read from the row is
                        // still copied into data on the next lines either way.
                        if (groupId > 0) {
                            Logger2.debug("GroupInfoProviderHelper",
                                    "insertGroupInfo -> begin set apps belong to group");
                            setAppsBelongToGroup(context, studentId, groupId, data.getPackageNames());
                            refreshGroupInfoList(context, studentId);
                        }
                        data.setGroupId(groupId);
                    }
                }
            }
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> find SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> find IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> find CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Returns true, after logging, for a null context or data, an empty student id, or a negative
     * time. A time of 0 passes.
     */
    private static boolean isInvalidGroupInsert(Context context, GroupInfo data,
                                                String studentId) {
        if (context == null || data == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "insertGroupInfo -> get null context or null data or null student id");
            return true;
        }

        if (data.getTime() < 0) {
            Logger2.warn("GroupInfoProviderHelper", "insertGroupInfo -> get invalid time value");
            return true;
        }

        return false;
    }

    /**
     * Rewrites the group row that matches group id and student. When a package list is given, it
     * then makes that list the group's exact membership: listed apps are linked, and apps that
     * pointed to the group but are not listed are unlinked. For example, if the group holds a, b
     * and c and the request is a, b and d, then a, b and d are linked and c is unlinked. An empty
     * or null list leaves membership untouched. Type 2 and type 3 groups are then dissolved into
     * single apps.
     */
    public static void updateGroupInfo(Context context, GroupInfo data, String studentId) {
        if (context == null || data == null) {
            Logger2.error("GroupInfoProviderHelper",
                    "updateGroupInfo -> get null context or null data");
            return;
        }

        if (data.getGroupId() <= 0) {
            Logger2.warn("GroupInfoProviderHelper", "updateGroupInfo -> get invalid groupId");
            return;
        }

        if (data.getTime() < 0) {
            Logger2.warn("GroupInfoProviderHelper", "updateGroupInfo -> get invalid time value");
            return;
        }

        try {
            String[] selectionArgs = {String.valueOf(data.getGroupId()), studentId};
            data.setStudentId(studentId);
            // The group id is already known to be positive here, so buildGroupValues keeps it and
            // does not assign a new one.
            ContentValues values = buildGroupValues(context, data);

            context.getContentResolver().update(getGroupInfoUri(), values,
                    "group_id=? and studentId =?", selectionArgs);
            if (data.getPackageNames() != null && !data.getPackageNames().isEmpty()) {
                setAppsBelongToGroup(context, studentId, data.getGroupId(), data.getPackageNames());

                // This must run after setAppsBelongToGroup. The query then returns both the old
                // and the newly linked apps, and excludeApps can keep only the old ones that are
                // no longer wanted.
                List<String> allAppsInGroup = queryAllAppInGroup(context, data.getGroupId(), studentId);
                List<String> needRemoveFromGroupApps = excludeApps(allAppsInGroup, data.getPackageNames());

                removeAppsBelongToGroup(context, needRemoveFromGroupApps, studentId);
                refreshGroupInfoList(context, studentId);
            }
            // Both resolvers return at once unless the type matches. They re-read membership, so
            // they act on the links left after the refresh above.
            resolveAlwaysAllowGroupToSingleApps(context, data, studentId);
            resolveForbidUseGroupToSingleApps(context, data, studentId);
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "updateGroupInfo -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper", "updateGroupInfo -> CursorIndexOutOfBoundsException");
        }
    }

    /**
     * Changes only the group_name column of the matching row. Type, time and membership are left
     * alone.
     */
    public static void updateGroupName(Context context, int groupId, String groupName, String studentId) {
        if (context == null || groupId <= 0 || TextUtils.isEmpty(groupName) ||
                TextUtils.isEmpty(studentId)) {
            Logger2.warn("GroupInfoProviderHelper",
                    "updateGroupName -> get invalid params");
            return;
        }

        try {
            String[] selectionArgs = {String.valueOf(groupId), studentId};
            ContentValues values = new ContentValues();
            values.put("group_name", groupName);

            context.getContentResolver().update(getGroupInfoUri(), values, "group_id=? and studentId=?",
                    selectionArgs);
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "updateGroupName -> SQLiteException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper", "updateGroupName -> CursorIndexOutOfBoundsException");
        }
    }

    /**
     * The row is deleted first and the apps are unlinked after. This order works because
     * membership is read from app_time, which the delete does not touch. Each app that still
     * points to the group gets group_id 0.
     */
    public static void deleteGroupInfo(Context context, int groupId,
                                       String studentId) {
        if (context == null) {
            Logger2.error("GroupInfoProviderHelper",
                    "deleteGroupInfo -> get null context");
            return;
        }

        if (groupId <= 0) {
            Logger2.warn("GroupInfoProviderHelper", "deleteGroupInfo -> get invalid groupId");
            return;
        }

        try {
            String[] selectionArgs = {String.valueOf(groupId), studentId};
            context.getContentResolver().delete(getGroupInfoUri(),
                    "group_id=? and studentId =?", selectionArgs);
            List<String> belongAppList = queryAllAppInGroup(context, groupId, studentId);

            removeAppsBelongToGroup(context, belongAppList, studentId);
        } catch (SQLiteException exception) {
           Logger2.error("GroupInfoProviderHelper", "deleteGroupInfo -> SQLiteException");
        }

    }

    /**
     * Deletes every group_info row of the student. The group_id values in app_time are not reset
     * here.
     */
    public static void deleteAllStudentId(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "deleteAllStudentId -> get null context");
            return;
        }

        try {
            String[] selectionArgs = {studentId};
            context.getContentResolver().delete(getGroupInfoUri(),
                    "studentId =?", selectionArgs);
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "deleteAllStudentId -> SQLiteException");
        }
    }

    /**
     * Runs the same delete on group_info for the student as deleteAllStudentId. app_time rows are
     * not changed.
     */
    public static void clearAllData(Context context, String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "clearAllData -> get null context");
            return;
        }

        try {
            String[] selectionArgs = {studentId};
            context.getContentResolver().delete(getGroupInfoUri(),
                    "studentId =?", selectionArgs);
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "deleteAppUsage -> SQLiteException");
        }
    }

    /**
     * Maps each package to the group that holds it. If a package appears in more than one group,
     * the group met first in list order wins, and later ones are skipped. Groups with null package
     * lists are ignored.
     */
    public static Map<String, GroupInfo> getAllAppGroupMap(Context context, String studentId) {
        List<GroupInfo> groupInfoList = queryAllGroupInfosAsList(context, studentId);
        Map<String, GroupInfo> result = new HashMap<>(0);

        for (GroupInfo info : groupInfoList) {
            if (info == null || info.getPackageNames() == null) {
                continue;
            }

            for (String appPackageName : info.getPackageNames()) {
                if (result.containsKey(appPackageName)) {
                    continue;
                }
                Logger2.debug("GroupInfoProviderHelper",
                        "getAllAppGroupMap put pkg=" + appPackageName
                                + ",info=" + info);
                result.put(appPackageName, info);
            }
        }

        return result;
    }

    /**
     * Only acts on a type 3 group with a non-empty student id. The apps get status 1, time_total 0
     * and type 1, then group_id 0, and then the group row is deleted.
     */
    private static void resolveForbidUseGroupToSingleApps(Context context, GroupInfo info,
                                                          String studentId) {
        if (info.getType() != 3 || TextUtils.isEmpty(studentId)) {
            return;
        }

        Logger2.warn("GroupInfoProviderHelper",
                "resolveForbidUseGroupToSingleApps -> group set to forbid use, " +
                        "resolve to single apps.");
        // Membership has to be read before removeAppsBelongToGroup clears group_id. After that,
        // the query would find no apps.
        List<String> appInGroup = queryAllAppInGroup(context, info.getGroupId(), studentId);

        detachAppsFromForbidGroup(context, appInGroup, studentId);
        removeAppsBelongToGroup(context, appInGroup, studentId);
        deleteGroupInfo(context, info.getGroupId(), studentId);
    }

    /**
     * Assembles the statements in a fixed order: delete groups, set per-app limits, reset app
     * types, then clear group_id for every affected app. Any builder that returns an empty result
     * is left out, so the list can be empty.
     */
    private static ArrayList<String> buildGroupSqlList(List<Integer> needDeleteGroup,
                                                         Map<String, Integer> needLimitApps, List<String> needAllowApps,
                                                         List<String> allApps, String studentId) {
        ArrayList<String> result = new ArrayList<>(0);

        String changeGroupSql = buildDeleteGroupsSql(needDeleteGroup, studentId);
        if (!TextUtils.isEmpty(changeGroupSql)) {
            result.add(changeGroupSql);
        }

        List<String> changeAppTimeSqls = buildUpdateAppTimeSqls(needLimitApps, studentId);
        if (changeAppTimeSqls.size() != 0) {
            result.addAll(changeAppTimeSqls);
        }

        String changeAppTypeSql = buildResetAppTypeSql(needAllowApps, studentId);
        if (!TextUtils.isEmpty(changeAppTypeSql)) {
            result.add(changeAppTypeSql);
        }

        String removeAppsFromGroupSql = buildRemoveAppsFromGroupSql(allApps, studentId);
        if (!TextUtils.isEmpty(removeAppsFromGroupSql)) {
            result.add(removeAppsFromGroupSql);
        }

        return result;
    }

    /**
     * Turns the folding rules of buildResolveGroupSqls into one "exec_transaction" call, so all
     * the statements apply together. For example, take group 5 of type 1 with time 60 that holds
     * only pkg.a. It becomes a delete of group 5, an update that gives pkg.a status 1, time_total
     * 60 and group_id 0, and a final group_id reset for pkg.a.
     */
    private static void resolveSingleAppGroupToSingleApp(Context context, String studentId) {
        Map<Integer, GroupInfo> groupInfoMap = queryAllGroupInfos(context, studentId);
        Logger2.debug("GroupInfoProviderHelper", "resolveSingleAppGroupToSingleApp size:" +
                groupInfoMap.size());

        ArrayList<String> sqlList = buildResolveGroupSqls(groupInfoMap, studentId);
        if (sqlList.isEmpty()) {
            Logger2.debug("GroupInfoProviderHelper",
                    "resolveSingleAppGroupToSingleApp -> there is no changes");
            return;
        }

        Logger2.debug("GroupInfoProviderHelper",
                "resolveSingleAppGroupToSingleApp -> begin transaction");

        Bundle params = new Bundle();
        params.putStringArrayList("sql_list", sqlList);

        // Both tables change in the transaction, so observers of both notify paths are listed.
        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/group_info");
        notifyUri.add("content://com.hihonor.parentcontrol.parent/app_time");
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_transaction", null, params);
    }

    // Groups without apps are deleted; groups holding a single app are turned back into a per-app setting.
    private static ArrayList<String> buildResolveGroupSqls(
            Map<Integer, GroupInfo> groupInfoMap, String studentId) {
        List<Integer> needDeleteGroup = new ArrayList<>(0);
        Map<String, Integer> needLimitApps = new HashMap<>(0);
        List<String> needAllowApps = new ArrayList<>(0);
        List<String> allApps = new ArrayList<>(0);

        for (Entry<Integer, GroupInfo> entry : groupInfoMap.entrySet()) {
            int groupId = entry.getKey();
            GroupInfo info = entry.getValue();
            if (info == null) {
                continue;
            }

            List<String> groupAppList = info.getPackageNames();
            if (groupAppList == null || groupAppList.isEmpty()) {
                Logger2.debug("GroupInfoProviderHelper", "needDeleteGroup add:" + groupId);
                needDeleteGroup.add(groupId);
                continue;
            }

            // Only groups left with exactly one app are folded. Groups with two or more apps
            // produce no statements.
            if (groupAppList.size() == 1) {
                String pkgName = groupAppList.get(0);
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }

                // The group is queued for deletion before the type is checked, so it is removed
                // whatever its type.
                needDeleteGroup.add(groupId);
                if (info.getType() == 1) {
                    Logger2.debug("GroupInfoProviderHelper",
                            "needLimitApps add:" + pkgName
                                    + ", time=" + info.getTime());
                    // With type 1, the group's time becomes the single app's own time_total.
                    needLimitApps.put(pkgName, info.getTime());
                    allApps.add(pkgName);
                    continue;
                }

                if (info.getType() == 2) {
                    Logger2.debug("GroupInfoProviderHelper", "needAllowApps add:" + pkgName);
                    // With type 2, the app's type column is reset to 0 and no time limit is
                    // written.
                    needAllowApps.add(pkgName);
                    allApps.add(pkgName);
                    continue;
                }

                if (info.getType() == 3) {
                    Logger2.debug("GroupInfoProviderHelper",
                            "needForbidApps add:" + pkgName + ", time=0");
                    // With type 3, the app gets a limit of 0 through the same time-update path as
                    // type 1.
                    needLimitApps.put(pkgName, 0);
                    allApps.add(pkgName);
                    continue;
                }

                // The group is already queued for deletion at this point, but the app's row gets
                // no statement.
                Logger2.debug("GroupInfoProviderHelper",
                        "getSqlListForResolveGroupToSingleApp -> get unkown type");
            }
        }

        return buildGroupSqlList(needDeleteGroup, needLimitApps, needAllowApps, allApps, studentId);
    }

    /**
     * Returns "" when the app list or student id is empty, and callers treat that as nothing to
     * run. For example, apps a and b for student s give: UPDATE app_time SET group_id=0 WHERE
     * studentId = 's' AND package_name IN ('a','b');
     */
    private static String buildRemoveAppsFromGroupSql(List<String> allApps, String studentId) {
        String removeAppsFromGroup = "";
        if (allApps != null && !allApps.isEmpty() && !TextUtils.isEmpty(studentId)) {
            StringBuilder removeAppsFromGroupBuilder = new StringBuilder(0);
            removeAppsFromGroupBuilder.append("UPDATE ");
            removeAppsFromGroupBuilder.append("app_time");
            removeAppsFromGroupBuilder.append(" SET ");
            removeAppsFromGroupBuilder.append("group_id");
            removeAppsFromGroupBuilder.append("=");
            removeAppsFromGroupBuilder.append(0);
            removeAppsFromGroupBuilder.append(" WHERE ");
            removeAppsFromGroupBuilder.append("studentId");
            removeAppsFromGroupBuilder.append(" = ");
            removeAppsFromGroupBuilder.append(escapeSql(studentId));
            removeAppsFromGroupBuilder.append(" AND ");
            removeAppsFromGroupBuilder.append("package_name");
            removeAppsFromGroupBuilder.append(" IN (");
            int len = allApps.size();
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    removeAppsFromGroupBuilder.append(",");
                }
                removeAppsFromGroupBuilder.append(escapeSql(allApps.get(i)));
            }
            removeAppsFromGroupBuilder.append(");");
            removeAppsFromGroup = removeAppsFromGroupBuilder.toString();
        } else {
            Logger2.debug("GroupInfoProviderHelper",
                    "setAppsBelongToGroup -> get empty list or empty student id");
        }
        return removeAppsFromGroup;
    }

    /**
     * Returns the entries of inputAllApps that are not equal to any entry of needExcludeApps, in
     * input order. A null input entry never matches, so it is always kept. Duplicates stay as
     * duplicates. It compares every pair, so the cost is the product of the two list sizes.
     */
    private static List<String> excludeApps(List<String> inputAllApps, List<String> needExcludeApps) {
        List<String> result = new ArrayList<>(0);

        for (String input : inputAllApps) {
            boolean isFind = false;
            for (String exclude : needExcludeApps) {
                if (input != null && input.equals(exclude)) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                result.add(input);
            }
        }

        return result;
    }

    private static Uri getGroupInfoUri() {
        return GroupInfo.CONTENT_URI;
    }

    private static Uri getAppTimeUri() {
        return AppTime.CONTENT_URI;
    }

    /**
     * Returns a map from group id to GroupInfo for the student. The map is never null and is empty
     * on bad parameters, when there are no rows, or when an error is caught. If an error happens
     * mid-scan, the rows read so far are returned. Each GroupInfo carries the packages found in
     * app_time, and any group with no linked app is skipped.
     */
    public static Map<Integer, GroupInfo> queryAllGroupInfos(Context context, String studentId) {
        Map<Integer, GroupInfo> result = new HashMap<>(0);
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllGroupInfos -> get null context");
            return result;
        }

        Cursor cursor = null;
        try {
            String[] selectionArgs = {studentId};
            cursor = context.getContentResolver().query(
                    getGroupInfoUri(), null, "studentId = ?", selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.warn("GroupInfoProviderHelper", "queryAllGroupInfos -> there is no data");
                return result;
            }

            // All app links for the student are loaded in one query before the loop, instead of
            // one query per group.
            Map<Integer, List<String>> groupApps = queryAllGroupApps(context, studentId);
            do {
                GroupInfo info = new GroupInfo();
                info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));

                List<String> appInGroup = groupApps.get(info.getGroupId());
                if (appInGroup == null || appInGroup.isEmpty()) {
                    Logger2.warn("GroupInfoProviderHelper",
                            "queryAllGroupInfos -> there is no apps in group, continue");
                    // In a do-while, continue jumps to the moveToNext condition, so the cursor
                    // still moves on to the next row.
                    continue;
                }

                info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                info.setPackageNames(appInGroup);
                result.put(info.getGroupId(), info);
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "queryAllGroupInfos -> SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllGroupInfos -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllGroupInfos -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }

        return result;
    }

    /**
     * Scans the student's app_time rows once and groups package names by group_id, in cursor
     * order. Rows with a group_id of 0 or less are treated as not in a group and skipped.
     */
    private static Map<Integer, List<String>> queryAllGroupApps(Context context, String studentId) {
        Map<Integer, List<String>> result = new HashMap<>(0);
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper", "queryAllGroupApps -> get null context");
            return result;
        }

        Cursor cursor = null;
        try {
            String[] selectionArgs = {studentId};
            cursor = context.getContentResolver().query(getAppTimeUri(), null,
                    "studentId = ?", selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.warn("GroupInfoProviderHelper", "queryAllGroupApps -> empty result");
                return result;
            }

            do {
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                if (groupId <= 0) {
                    continue;
                }

                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                List<String> packageNames;
                if (result.containsKey(groupId)) {
                    packageNames = result.get(groupId);
                    packageNames.add(packageName);
                } else {
                    packageNames = new ArrayList<>(0);
                    packageNames.add(packageName);
                }

                result.put(groupId, packageNames);
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "queryAllGroupApps -> SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllGroupApps -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllGroupApps -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }

        return result;
    }

    /**
     * Links the listed packages to the group with one UPDATE that also sets status 0, then marks
     * them with type 1 through setAppsWhiteList. Only existing app_time rows change; packages
     * without a row are not created. A group id of 0 is accepted, while a negative id or an empty
     * list returns without a write.
     */
    private static void setAppsBelongToGroup(Context context, String studentId, int groupId,
                                             List<String> newApps) {
        if (context == null || newApps == null || TextUtils.isEmpty(studentId)) {
            Logger2.warn("GroupInfoProviderHelper",
                    "setAppsBelongToGroup -> get null params");
            return;
        }

        if (groupId < 0 || newApps.isEmpty()) {
            Logger2.warn("GroupInfoProviderHelper",
                    "setAppsBelongToGroup -> get invalid params");
            return;
        }

        StringBuilder builder = new StringBuilder(0);
        builder.append("UPDATE ");
        builder.append("app_time");
        builder.append(" SET ");
        builder.append("group_id");
        builder.append("=");
        builder.append(groupId);
        builder.append(",");
        builder.append("status");
        builder.append("=");
        builder.append(0);
        builder.append(" WHERE ");
        builder.append("studentId");
        builder.append(" = ");
        builder.append(escapeSql(studentId));
        builder.append(" AND ");
        builder.append("package_name");
        builder.append(" IN (");
        int size = newApps.size();
        for (int index = 0; index < size; index++) {
            if (index != 0) {
                builder.append(",");
            }
            builder.append(escapeSql(newApps.get(index)));
        }
        builder.append(");");
        String sql = builder.toString();

        Bundle params = new Bundle();

        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/app_time");
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_sql", sql, params);

        // Runs as a second "exec_sql" call after the group update, so the two writes do not share
        // a transaction.
        setAppsWhiteList(context, newApps, studentId);
    }

    /**
     * Deleting unused groups has to come first. The single-app pass then sees only groups that
     * still have apps, and queryAllGroupInfos skips empty ones anyway.
     */
    private static void refreshGroupInfoList(Context context, String studentId) {
        if (context == null) {
            Logger2.warn("GroupInfoProviderHelper", "refreshGroupInfoList -> get null context");
            return;
        }

        deleteUnusedGroups(context, studentId);

        Logger2.debug("GroupInfoProviderHelper",
                "refreshGroupInfoList -> begin resolve single app's group");

        resolveSingleAppGroupToSingleApp(context, studentId);
    }

    /**
     * Lists the packages whose app_time row points to the group, in cursor order. The result is
     * empty for bad parameters, a group id of 0 or less, no match, or a caught error.
     */
    public static List<String> queryAllAppInGroup(Context context, int groupId, String studentId) {
        List<String> result = new ArrayList<>(0);
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.error("GroupInfoProviderHelper",
                    "queryAllAppInGroup -> get null context or null student id");
            return result;
        }

        if (groupId <= 0) {
            Logger2.warn("GroupInfoProviderHelper", "queryAllAppInGroup -> get invalid groupId");
            return result;
        }

        Cursor cursor = null;
        try {
            String[] selectionArgs = {String.valueOf(groupId), studentId};

            cursor = context.getContentResolver().query(
                    getAppTimeUri(), null, "group_id=? and studentId=?", selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.warn("GroupInfoProviderHelper", "queryAllAppInGroup -> query not found:" + groupId);
                return result;
            }

            do {
                result.add(cursor.getString(cursor.getColumnIndex("package_name")));
            } while (cursor.moveToNext());
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "queryAllAppInGroup -> SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper", "queryAllAppInGroup -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper", "queryAllAppInGroup -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }

        return result;
    }

    // Deletes the student's groups that no app refers to any more.
    private static void deleteUnusedGroups(Context context, String studentId) {
        // The inner query collects every non-zero group_id still used in app_time, and the middle
        // one picks the student's groups outside that set. For example, if groups 3 and 7 exist
        // and only 3 is referenced, group 7 is deleted.
        String queryReferencedGroupIdSql = "SELECT group_id FROM app_time WHERE studentId=" + escapeSql(studentId)
                + " AND group_id!=0";

        String queryMustDeleteGroupIdSql = "SELECT group_id FROM group_info WHERE studentId=" + escapeSql(studentId)
                + " AND group_id NOT IN (" + queryReferencedGroupIdSql + ")";

        String deleteUnusedGroupsSql = "DELETE FROM group_info WHERE studentId=" + escapeSql(studentId)
                + " AND group_id IN (" + queryMustDeleteGroupIdSql + ");";

        Logger2.debug("GroupInfoProviderHelper",
                "refreshGroupInfoList -> begin delete unuse groups");

        Bundle params = new Bundle();

        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/group_info");
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_sql", deleteUnusedGroupsSql,
                params);
    }

    /**
     * buildGroupValues already puts group_id, so this writes the same value again. The stored id
     * is the group's own id when positive, or the newly assigned maximum plus one otherwise.
     */
    private static ContentValues buildGroupValuesWithId(Context context,
                                                        GroupInfo data) {
        ContentValues values = buildGroupValues(context, data);
        values.put("group_id", data.getGroupId());
        return values;
    }

    /**
     * Fills in a missing id as a side effect on data. For example, if the largest stored id is 7,
     * an unset id becomes 8; with no rows, it becomes 1. The caller therefore sees the id in data
     * even before the insert runs.
     */
    private static ContentValues buildGroupValues(Context context, GroupInfo data) {
        if (data.getGroupId() <= 0) {
            int maxGroupId = queryMaxGroupId(context);
            Logger2.debug("GroupInfoProviderHelper", "max group Id:" + maxGroupId);

            if (maxGroupId < 0) {
                maxGroupId = 0;
            }
            data.setGroupId(maxGroupId + 1);
        }

        ContentValues values = new ContentValues();
        values.put("group_id", data.getGroupId());
        values.put("studentId", data.getStudentId());
        values.put("deviceId", data.getDeviceId());
        values.put("group_name", data.getGroupName());
        values.put("type", data.getType());
        values.put("time", data.getTime());
        return values;
    }

    /**
     * Scans group_id over all group_info rows with no student filter. Ids from this counter are
     * therefore unique across students in the table. It returns 0 for a null context, a null
     * cursor, no rows, or a caught error.
     */
    private static int queryMaxGroupId(Context context) {
        if (context == null) {
            return 0;
        }

        int result = 0;
        Cursor cursor = null;
        try {
            String selectGroupIdColumn = "group_id";
            String[] projection = new String[]{selectGroupIdColumn};
            cursor = context.getContentResolver().query(getGroupInfoUri(), projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int groupId = cursor.getInt(cursor.getColumnIndex(selectGroupIdColumn));
                    if (groupId > result) {
                        result = groupId;
                    }
                }
            }
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }

        return result;
    }

    /**
     * Inserts with the id that buildGroupValuesWithId chose and reads the stored group_id back
     * through the rowid in the returned URI. It returns 0 when there is no URI, when the package
     * list is null or empty, or when an error is caught.
     */
    private static int insertGroupAndGetId(Context context, GroupInfo data) {
        Cursor cursor = null;
        int groupId = 0;
        try {
            ContentValues values = buildGroupValuesWithId(context, data);
            Uri resultUri = context.getContentResolver().insert(getGroupInfoUri(), values);
            if (resultUri != null && data.getPackageNames() != null && !data.getPackageNames().isEmpty()) {
                String[] selectionArgs = {resultUri.getLastPathSegment()};
                cursor = context.getContentResolver().query(getGroupInfoUri(), null, "rowId=?", selectionArgs,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                }
            }
        } catch (SQLiteException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> SQLiteException");
        } catch (IllegalStateException exception) {
            Logger2.error("GroupInfoProviderHelper", "insertGroupInfo -> IllegalStateException");
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger2.error("GroupInfoProviderHelper",
                    "insertGroupInfo -> CursorIndexOutOfBoundsException");
        } finally {
            CursorUtils.close(cursor);
        }

        return groupId;
    }

    /**
     * Clears group_id for the listed packages in one "exec_sql" call. A null or empty list builds
     * "", and then no call is made.
     */
    private static void removeAppsBelongToGroup(Context context, List<String> apps,
                                                 String studentId) {
        if (context == null || TextUtils.isEmpty(studentId)) {
            Logger2.warn("GroupInfoProviderHelper",
                    "setAppsBelongToGroup -> get null params");
            return;
        }

        String removeAppsFromGroup = buildRemoveAppsFromGroupSql(apps, studentId);

        if (TextUtils.isEmpty(removeAppsFromGroup)) {
            Logger2.debug("GroupInfoProviderHelper", "removeAppsBelongToGroup -> empty list");
            return;
        }

        Bundle params = new Bundle();

        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/app_time");
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_sql",
                removeAppsFromGroup, params);
    }

    private static void setAppsWhiteList(Context context, List<String> apps,
                                         String studentId) {
        setAppsWhiteListType(context, apps, true, studentId);
    }

    private static void unsetAppsWhiteList(Context context, List<String> apps,
                                           String studentId) {
        setAppsWhiteListType(context, apps, false, studentId);
    }

    /**
     * Writes type 1 when isAllow is true and 0 otherwise, for every listed package of the student,
     * in one UPDATE. A null or empty list, or an empty student id, returns without a write.
     */
    private static void setAppsWhiteListType(Context context, List<String> apps,
                                             boolean isAllow, String studentId) {
        if (apps == null || apps.isEmpty() || TextUtils.isEmpty(studentId)) {
            Logger2.debug("GroupInfoProviderHelper",
                    "deleteOrAddAppsFromWhiteList -> empty list or get empty student id");
            return;
        }

        StringBuilder builder = new StringBuilder(0);
        builder.append("UPDATE ");
        builder.append("app_time");
        builder.append(" SET ");
        builder.append("type");
        builder.append("=");
        if (isAllow) {
            builder.append(1);
        } else {
            builder.append(0);
        }
        builder.append(" WHERE ");
        builder.append("studentId");
        builder.append(" = ");
        builder.append(escapeSql(studentId));
        builder.append(" AND ");

        builder.append("package_name");
        builder.append(" IN (");
        int size = apps.size();
        for (int index = 0; index < size; index++) {
            if (index != 0) {
                builder.append(",");
            }
            builder.append(escapeSql(apps.get(index)));
        }
        builder.append(");");
        String sql = builder.toString();

        Bundle params = new Bundle();

        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/app_time");
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_sql", sql, params);
    }

    /**
     * Runs two separate calls: first status 1 and time_total 0 for the apps, then type 1 through
     * setAppsWhiteList. The apps are not unlinked from their group here; callers do that
     * afterwards.
     */
    private static void detachAppsFromForbidGroup(Context context, List<String> apps,
                                                  String studentId) {
        String sql = buildResetAppUsageSql(apps, studentId);

        ArrayList<String> notifyUri = new ArrayList<>(0);
        notifyUri.add("content://com.hihonor.parentcontrol.parent/app_time");

        Bundle params = new Bundle();
        params.putStringArrayList("need_notify_uri_path", notifyUri);

        context.getContentResolver().call(
                ParentContentProvider.CONTENT_URI, "exec_sql", sql, params);

        setAppsWhiteList(context, apps, studentId);
    }

    /**
     * Only acts on a type 2 group with a non-empty student id. Each app's type is reset to 0 and
     * its group_id to 0, and then the group row is deleted. Membership is read first, for the same
     * reason as in the forbid-use path.
     */
    private static void resolveAlwaysAllowGroupToSingleApps(Context context, GroupInfo info,
                                                            String studentId) {
        if (info.getType() != 2 || TextUtils.isEmpty(studentId)) {
            return;
        }

        Logger2.warn("GroupInfoProviderHelper",
                "resolveAlwaysAllowGroupToSingleApps -> group set to always allow, " +
                        "resolve to single apps.");

        List<String> appInGroup = queryAllAppInGroup(context, info.getGroupId(), studentId);
        unsetAppsWhiteList(context, appInGroup, studentId);
        removeAppsBelongToGroup(context, appInGroup, studentId);
        deleteGroupInfo(context, info.getGroupId(), studentId);
    }

    /**
     * Builds a single UPDATE that sets type 0 for all listed packages, or returns "" when the list
     * or student id is empty.
     */
    private static String buildResetAppTypeSql(List<String> needAllowApps, String studentId) {
        String changeAppTypeSql = "";
        if (needAllowApps != null && needAllowApps.size() != 0 &&
                !TextUtils.isEmpty(studentId)) {
            StringBuilder changeAppTypeSqlBuilder = new StringBuilder(0);
            changeAppTypeSqlBuilder.append("UPDATE ");
            changeAppTypeSqlBuilder.append("app_time");
            changeAppTypeSqlBuilder.append(" SET ");
            changeAppTypeSqlBuilder.append("type");
            changeAppTypeSqlBuilder.append("=");
            changeAppTypeSqlBuilder.append(0);
            changeAppTypeSqlBuilder.append(" WHERE ");
            changeAppTypeSqlBuilder.append("studentId");
            changeAppTypeSqlBuilder.append(" = ");
            changeAppTypeSqlBuilder.append(escapeSql(studentId));
            changeAppTypeSqlBuilder.append(" AND ");

            changeAppTypeSqlBuilder.append("package_name");
            changeAppTypeSqlBuilder.append(" IN (");
            int len = needAllowApps.size();
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    changeAppTypeSqlBuilder.append(",");
                }
                changeAppTypeSqlBuilder.append(escapeSql(needAllowApps.get(i)));
            }

            changeAppTypeSqlBuilder.append(");");
            changeAppTypeSql = changeAppTypeSqlBuilder.toString();
        }
        return changeAppTypeSql;
    }

    /**
     * Builds one statement per app, because each app can carry its own limit. For example, pkg.a
     * with 60 gives: UPDATE app_time SET status=1,time_total=60,group_id=0 WHERE studentId = 's'
     * AND package_name='pkg.a'; An empty map or student id gives an empty list.
     */
    private static List<String> buildUpdateAppTimeSqls(Map<String, Integer> needLimitApps,
                                                         String studentId) {
        List<String> changeAppTimeSqls = new ArrayList<>(0);
        if (needLimitApps != null && needLimitApps.size() != 0 &&
                !TextUtils.isEmpty(studentId)) {
            String appName;
            Integer scheduleTime;
            StringBuilder changeAppTimeSqlBuilder;
            String changeAppTimeSql;
            for (Entry<String, Integer> entry : needLimitApps.entrySet()) {
                if (entry == null) {
                    continue;
                }

                appName = entry.getKey();
                scheduleTime = entry.getValue();
                changeAppTimeSqlBuilder = new StringBuilder(0);
                changeAppTimeSqlBuilder.append("UPDATE ");
                changeAppTimeSqlBuilder.append("app_time");
                changeAppTimeSqlBuilder.append(" SET ");
                changeAppTimeSqlBuilder.append("status");
                changeAppTimeSqlBuilder.append("=");
                changeAppTimeSqlBuilder.append(1);
                changeAppTimeSqlBuilder.append(",");

                changeAppTimeSqlBuilder.append("time_total");
                changeAppTimeSqlBuilder.append("=");
                changeAppTimeSqlBuilder.append(scheduleTime);
                changeAppTimeSqlBuilder.append(",");

                changeAppTimeSqlBuilder.append("group_id");
                changeAppTimeSqlBuilder.append("=0");
                changeAppTimeSqlBuilder.append(" WHERE ");
                changeAppTimeSqlBuilder.append("studentId");
                changeAppTimeSqlBuilder.append(" = ");
                changeAppTimeSqlBuilder.append(escapeSql(studentId));
                changeAppTimeSqlBuilder.append(" AND ");

                changeAppTimeSqlBuilder.append("package_name");
                changeAppTimeSqlBuilder.append("=");
                changeAppTimeSqlBuilder.append(escapeSql(appName));

                changeAppTimeSqlBuilder.append(";");
                changeAppTimeSql = changeAppTimeSqlBuilder.toString();
                changeAppTimeSqls.add(changeAppTimeSql);
            }
        }
        return changeAppTimeSqls;
    }

    /**
     * Builds one UPDATE that sets status 1 and time_total 0 for all listed packages. It returns ""
     * when the list or student id is empty.
     */
    private static String buildResetAppUsageSql(List<String> apps, String studentId) {
        String resetSql = "";
        if (apps != null && apps.size() != 0 && !TextUtils.isEmpty(studentId)) {
            StringBuilder builder = new StringBuilder(0);
            builder.append("UPDATE ");
            builder.append("app_time");
            builder.append(" SET ");
            builder.append("status");
            builder.append("=");
            builder.append(1);
            builder.append(",");
            builder.append("time_total");
            builder.append("=");
            builder.append(0);
            builder.append(" WHERE ");
            builder.append("studentId");
            builder.append(" = ");
            builder.append(escapeSql(studentId));
            builder.append(" AND ");

            builder.append("package_name");
            builder.append(" IN (");
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(escapeSql(apps.get(i)));
            }
            builder.append(");");
            resetSql = builder.toString();
        }
        return resetSql;
    }

    /**
     * Group ids are ints, so they are appended without quotes. For example, ids 4 and 9 for
     * student s give: DELETE FROM group_info WHERE studentId = 's' AND group_id IN (4,9); An empty
     * list gives "".
     */
    private static String buildDeleteGroupsSql(List<Integer> needDeleteGroups, String studentId) {
        String changeGroupSql = "";
        if (needDeleteGroups != null && needDeleteGroups.size() != 0 &&
                !TextUtils.isEmpty(studentId)) {
            StringBuilder changeGroupSqlBuilder = new StringBuilder(0);
            changeGroupSqlBuilder.append("DELETE FROM ");
            changeGroupSqlBuilder.append("group_info");
            changeGroupSqlBuilder.append(" WHERE ");
            changeGroupSqlBuilder.append("studentId");
            changeGroupSqlBuilder.append(" = ");
            changeGroupSqlBuilder.append(escapeSql(studentId));
            changeGroupSqlBuilder.append(" AND ");

            changeGroupSqlBuilder.append("group_id");
            changeGroupSqlBuilder.append(" IN (");
            int len = needDeleteGroups.size();
            for (int i = 0; i < len; i++) {
                int id = needDeleteGroups.get(i);
                if (i != 0) {
                    changeGroupSqlBuilder.append(",");
                }
                changeGroupSqlBuilder.append(id);

            }
            changeGroupSqlBuilder.append(");");
            changeGroupSql = changeGroupSqlBuilder.toString();
        }
        return changeGroupSql;
    }

    // Quotes a value as an SQL string literal so it cannot alter the statement.
    private static String escapeSql(Object value) {
        // String.valueOf turns a null into the text null, which is then quoted like any other
        // value. sqlEscapeString wraps the text in single quotes and doubles any single quote
        // inside it.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
