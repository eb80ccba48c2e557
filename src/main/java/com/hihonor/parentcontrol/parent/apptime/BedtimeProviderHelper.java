/*
 * Reads and writes the bedtime row for a parent and child through the ContentResolver at
 * BedtimeTable.CONTENT_URI, and getInstance hands out one shared helper. Every query and update
 * selects rows by the parent_id and student_id pair. The update methods only change rows that
 * already exist, so for a new pair initBedtimeTable has to run first; it inserts a row of defaults
 * when queryBedTimeRule finds none. The query methods fall back to fixed defaults when nothing can
 * be read.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.BedtimeTable;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

/**
 * 对Table: BEDTIME的增改查操作
 *
 */
public class BedtimeProviderHelper {
    private static final String TAG = "BedtimeProviderHelper";

    /**
     * Created lazily inside the synchronized getInstance, so only one instance is ever built.
     */
    private static volatile BedtimeProviderHelper instance;

    private BedtimeProviderHelper() {
    }

    public static Uri getBedtimeUri() {
        return BedtimeTable.CONTENT_URI;
    }

    public static synchronized BedtimeProviderHelper getInstance() {
        if (instance == null) {
            instance = new BedtimeProviderHelper();
        }
        return instance;
    }

    /**
     * Table bedtime初始化
     */
    public void initBedtimeTable(Context context, String parentId, String studentId) {
        Logger2.error(TAG, "initBedtimeTable enter");
        if (context == null) {
            Logger2.error(TAG, "initBedtimeTable -> get null context");
            return;
        }
        BedTimeRule bedTimeRule = queryBedTimeRule(context, parentId, studentId);
        // A null result also comes back for empty ids, a null cursor or a caught query error, and
        // each of those cases leads to an insert here as well.
        if (bedTimeRule == null) {
            Logger2.warn(TAG, "initBedtimeTable -> insertDefaultBedTime");
            insertDefaultBedTime(context, parentId, studentId);
        }
    }

    /**
     * 表格默认值
     */
    public void insertDefaultBedTime(Context context, String parentId, String studentId) {
        Logger2.debug(TAG, "insertDefaultBedTime enter");
        if (context == null) {
            Logger2.error(TAG, "insertDefaultBedTime -> get null params");
            return;
        }
        // The defaults give a disabled schedule with app limiting on, and querySwitchStatus falls
        // back to the same 0 and 1 values. The end minute is past the 1440 of one day, so it lands
        // on the next day: 1860 - 1440 = 420.
        ContentValues contentValues = new ContentValues();

        // 开关：0关闭 1开启
        contentValues.put("switch_status", 0);

        // 家长id,孩子id
        contentValues.put("parent_id", parentId);
        contentValues.put("student_id", studentId);

        // 23:00 min
        contentValues.put("start_time", 1380);

        // 07:00 min
        contentValues.put("end_time", 1860);

        // 饱和时段状态
        contentValues.put("saturation_status", 0);

        // 应用限制状态
        contentValues.put("applimit_status", 1);

        // 弹窗提示
        contentValues.put("has_remind_dialog", 0);

        // 弹窗正在显示
        contentValues.put("is_showing_dialog", 0);
        // Only SQLiteException and IllegalStateException are caught and logged; in those cases the
        // row is simply not inserted.
        try {
            context.getContentResolver().insert(getBedtimeUri(), contentValues);
        } catch (SQLiteException ex) {
            Logger2.error(TAG, "insertDefaultBedTime -> SQLiteException");
        } catch (IllegalStateException ex) {
            Logger2.error(TAG, "insertDefaultBedTime -> IllegalStateException");
        }
    }

    // 查询饱和等状态
    public BedTimeRule queryBedTimeRule(Context context, String parentId, String studentId) {
        if (context == null || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "queryBedTimeRule -> get null params");
            return null;
        }
        Cursor cursor = null;
        BedTimeRule bedTimeRule = null;
        String selection = "parent_id=? and student_id=?";
        String[] args = {parentId, studentId};
        try {
            // A null projection returns all columns, and both status columns are read from them.
            cursor = context.getContentResolver().query(getBedtimeUri(), null, selection, args, null);
            if (cursor != null) {
                // If several rows match, each one overwrites bedTimeRule, so the last row wins; no
                // rows leaves it null.
                while (cursor.moveToNext()) {
                    int saturationStatus = cursor.getInt(cursor.getColumnIndex("saturation_status"));
                    int appLimitStatus = cursor.getInt(cursor.getColumnIndex("applimit_status"));
                    bedTimeRule = new BedTimeRule(saturationStatus, appLimitStatus);
                }
            } else {
                Logger2.warn(TAG, "queryBedTimeRule -> get null cursor");
            }
        } catch (SQLException sqlEx) {
            Logger2.error(TAG, "queryBedTimeRule -> sql exception");
        } catch (IllegalStateException ex) {
            Logger2.error(TAG, "queryBedTimeRule: IllegalStateException");
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "querySwitchStatus: IllegalArgumentException");
        } finally {
            // Runs on every path, including the caught exceptions, so the cursor is released
            // before returning.
            CursorUtils.closeCursor(cursor);
        }
        return bedTimeRule;
    }

    /*
     * 查询开关状态
     */
    public int querySwitchStatus(Context context, String parentId, String studentId, String columnType) {
        // Unlike queryBedTimeRule, this method does not reject null or empty ids; they go straight
        // into the selection arguments.
        if (context == null || columnType == null) {
            Logger2.error(TAG, "querySwitchStatus -> get null params");
            return 0;
        }

        Cursor cursor = null;
        int result;
        String selection = "parent_id=? and student_id=?";
        String[] args = {parentId, studentId};

        // These fallbacks match the defaults written by insertDefaultBedTime. They are returned
        // when no row matches, the cursor is null or a query error is caught.
        if ("saturation_status".equals(columnType)) {
            result = 0;
        } else if ("applimit_status".equals(columnType)) {
            result = 1;
        } else {
            result = 0;
        }
        try {
            cursor = context.getContentResolver().query(getBedtimeUri(), null, selection, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // columnType is used directly as the column to read, and the last matching row
                    // decides the result.
                    result = cursor.getInt(cursor.getColumnIndex(columnType));
                }
            } else {
                Logger2.error(TAG, "querySwitchStatus -> get null cursor");
            }
        } catch (SQLException sqlEx) {
            Logger2.error(TAG, "querySwitchStatus -> sql exception");
        } catch (IllegalStateException ex) {
            Logger2.error(TAG, "querySwitchStatus: IllegalStateException");
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "querySwitchStatus: IllegalArgumentException");
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 更新tableBedtime
     */
    public void updateApplimitStatus(Context context, String parentId, String studentId, int status) {
        if (context == null) {
            Logger2.error(TAG, "updateApplimitStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        String[] args = {parentId, studentId};
        String where = "parent_id=? and student_id=?";
        values.put("applimit_status", status);
        Logger2.warn(TAG, "updateApplimitStatus>>>" + status);
        // No exceptions are caught here, so provider errors reach the caller. Only rows already
        // present for the pair are changed; nothing is inserted.
        context.getContentResolver().update(getBedtimeUri(), values, where, args);
    }

    // 饱和时段
    public void updateSaturationStatus(Context context, String parentId, String studentId, int status) {
        if (context == null) {
            Logger2.error(TAG, "updateSaturationStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        String[] args = {parentId, studentId};
        String where = "parent_id=? and student_id=?";
        values.put("saturation_status", status);
        Logger2.warn(TAG, "updateSaturationStatus>>>" + status);
        // Matches rows and handles errors the same way as updateApplimitStatus, but writes
        // saturation_status.
        context.getContentResolver().update(getBedtimeUri(), values, where, args);
    }
}
