/*
 * Reads and writes a parent's deactivation-time rules for one student through the ContentResolver
 * at the DeactivationTimeTable URI. Every query, update and delete is scoped by parent_id and
 * student_id, and single-rule calls also match on id. Each public method rejects a null context or
 * empty ids and returns quietly, and provider IllegalArgumentExceptions are logged rather than
 * thrown. Inserts and updates must pass isValidRule before buildContentValues maps the rule to
 * columns, and getRules applies the same check to each stored row before sorting.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeTable;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeactivationTimeProviderHelper {

    private DeactivationTimeProviderHelper() {
    }

    /**
     * Created lazily by getInstance. The helper has no per-instance fields, so one shared object
     * serves every caller.
     */
    private static volatile DeactivationTimeProviderHelper instance = null;

    private static final String TAG = "DeactivationTimeProviderHelper";

    /**
     * The whole method is synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized DeactivationTimeProviderHelper getInstance() {
        if (instance == null) {
            instance = new DeactivationTimeProviderHelper();
        }
        return instance;
    }

    private static Uri getTableUri() {
        return DeactivationTimeTable.CONTENT_URI;
    }

    /**
     * Maps a rule to the parent_id, student_id, start_time, end_time and days columns. The id
     * column is never put, so updateRule cannot change a row's id. Returns an empty ContentValues
     * when an argument is missing, though both callers have already rejected those cases.
     */
    private ContentValues buildContentValues(String parentId, String studentId,
            DeactivationTimeRule ruleInfo) {
        Logger2.debug(TAG, "buildContentValues enter");
        ContentValues cv = new ContentValues();
        if (ruleInfo == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.debug(TAG, "get null para");
            return cv;
        }
        cv.put("parent_id", parentId);
        cv.put("student_id", studentId);
        cv.put("start_time", ruleInfo.getStartTime());
        cv.put("end_time", ruleInfo.getEndTime());
        cv.put("days", ruleInfo.getDays());
        return cv;
    }

    /**
     * Deletes only the row matching ruleId within this parent/student pair. A ruleId that matches
     * nothing deletes zero rows, and nothing is reported.
     */
    public void deleteRule(Context context, String parentId, String studentId, int ruleId) {
        Logger2.debug(TAG, "deleteRule enter");
        if (context == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "deleteRule -> get null para");
            return;
        }

        String whereClause = "parent_id=? and student_id=? and id=?";
        String[] whereArgs = new String[] {parentId, studentId, String.valueOf(ruleId)};
        try {
            context.getContentResolver().delete(getTableUri(), whereClause, whereArgs);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "deleteRule -> IllegalArgumentException");
        }
    }

    /**
     * Removes every rule for the parent/student pair whatever its id. The row count returned by
     * delete is ignored.
     */
    public void deleteRuleByUid(Context context, String parentId, String studentId) {
        Logger2.debug(TAG, "deleteRuleByUid -> enter");
        if (context == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "deleteRuleByUid -> get null context");
            return;
        }

        String whereClause = "parent_id=? and student_id=?";
        String[] whereArgs = new String[] {parentId, studentId};
        try {
            context.getContentResolver().delete(getTableUri(), whereClause, whereArgs);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "deleteRuleByUid -> IllegalArgumentException");
        }
    }

    /**
     * Returns the pair's rules in DeactivationTimeRule's natural order and never returns null.
     * Missing arguments or a null or empty cursor give an empty list, and a caught provider
     * exception gives a partial list.
     */
    public List<DeactivationTimeRule> getRules(Context context, String parentId, String studentId) {
        Logger2.debug(TAG, "getRules enter");
        List<DeactivationTimeRule> resList = new ArrayList<>(0);
        if (context == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "getRules -> get null para");
            return resList;
        }

        String whereClause = "parent_id=? and student_id=?";
        String[] whereArgs = new String[] {parentId, studentId};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getTableUri(), null, whereClause,
                    whereArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger2.warn(TAG, "getRules -> get null cursor");
                return resList;
            }

            // Columns are looked up by name on each row. A row that fails isValidRule (for example
            // start 600, end 600) is logged and skipped, and reading continues.
            do {
                int ruleId = cursor.getInt(cursor.getColumnIndex("id"));
                int startTime = cursor.getInt(cursor.getColumnIndex(
                        "start_time"));
                int endTime = cursor.getInt(cursor.getColumnIndex(
                        "end_time"));
                String days = cursor.getString(cursor.getColumnIndex("days"));
                DeactivationTimeRule ruleInfo = new DeactivationTimeRule(ruleId, startTime,
                        endTime, days);
                if (isValidRule(ruleInfo)) {
                    resList.add(ruleInfo);
                } else {
                    Logger2.warn(TAG, "getRules -> Error -> find invalid rule data.");
                }
            } while (cursor.moveToNext());
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "getRules -> IllegalArgumentException");
        } finally {
            // Runs on every path, including the early return for an empty cursor inside the try.
            CursorUtils.close(cursor);
        }
        // Sorting happens after the cursor is closed, so a partial list left by a caught exception
        // is still ordered.
        Collections.sort(resList);
        return resList;
    }

    /**
     * Stores a new rule only after it passes isValidRule. The Uri returned by insert is discarded,
     * so callers cannot tell whether the row was written.
     */
    public void insertRule(Context context, String parentId, String studentId,
            DeactivationTimeRule ruleInfo) {
        Logger2.debug(TAG, "insertRule enter");
        if (context == null || ruleInfo == null || TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "insertRule -> get null params");
            return;
        }
        if (!isValidRule(ruleInfo)) {
            Logger2.error(TAG, "insertRule -> invalid rule");
            return;
        }
        try {
            context.getContentResolver().insert(getTableUri(),
                    buildContentValues(parentId, studentId, ruleInfo));
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "insertRule -> IllegalArgumentException");
        }
    }

    /**
     * Overwrites start_time, end_time and days of the row whose id equals ruleInfo.getRuleId()
     * within the pair. If no such row exists, the update changes nothing.
     */
    public void updateRule(Context context, String parentId, String studentId,
            DeactivationTimeRule ruleInfo) {
        if (context == null || ruleInfo == null || TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "updateRule -> get null params");
            return;
        }
        if (!isValidRule(ruleInfo)) {
            Logger2.error(TAG, "updateRule -> invalid rule");
            return;
        }

        String whereClause = "parent_id=? and student_id=? and id=?";
        String[] whereArgs = new String[] {parentId, studentId,
                String.valueOf(ruleInfo.getRuleId())};
        try {
            context.getContentResolver().update(getTableUri(),
                    buildContentValues(parentId, studentId, ruleInfo), whereClause, whereArgs);
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "updateRule -> IllegalArgumentException");
        }
    }

    /**
     * Accepts a rule only when end is strictly after start, start lies in 0..1440 (24*60), and end
     * - start is at most 1440, so an end beyond 1440 passes if the span fits. Example: start 1380,
     * end 1500 passes with a span of 120; start 0, end 1441 fails with a span of 1441.
     */
    private static boolean isValidRule(DeactivationTimeRule rule) {
        int startTime = rule.getStartTime();
        int endTime = rule.getEndTime();
        if (endTime <= startTime) {
            return false;
        }
        int totalMinutesOfDay = 24 * 60;
        return (startTime >= 0) && (startTime <= totalMinutesOfDay) &&
                (endTime >= 0) && (endTime - startTime <= totalMinutesOfDay);
    }
}
