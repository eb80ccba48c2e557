/*
 * Reads and writes signing records in the sign_record table: it creates the table, inserts,
 * queries by user and agreement flag, and updates by id. Database access goes through one static
 * ParentDbHelper, created from the first context passed in. Boolean fields are stored as 1 or 0.
 * Insert and update each run in their own transaction and return -1 on null input or failure.
 */
package com.hihonor.parentcontrol.parent.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.parentcontrol.parent.data.database.ParentDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.sign.SignRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 签署记录表数据库操作工具类
 */
public class SignRecordDbUtil {
    private static final String TAG = "SignRecordDbUtil";

    /**
     * Columns requested by queryRecords, in this order, for each cursor row handed to
     * SignRecord.readCursor.
     */
    private static String[] columns =
        {
            "id", "user_id", "agr_type", "country", "language",
            "version", "sign_time",
            "is_agree", "latest_version", "need_sign", "upload_result",
            "update_time", "branch_id"
        };

    /**
     * Created on first use from whichever context arrives first, then reused for every later call.
     */
    private static ParentDbHelper dbHelper;

    /**
     * 创建签署记录表
     *
     * @param db SQLiteDatabase
     */
    public static void createSignRecordTable(SQLiteDatabase db) {
        // A null db returns silently, and SQL or other errors are only logged, so the caller
        // cannot tell whether the table exists.
        try {
            if (db == null) {
                return;
            }
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE ");
            // IF NOT EXISTS makes repeat calls harmless when the table already exists.
            sqlBuilder.append("IF NOT EXISTS ");
            sqlBuilder.append("sign_record");
            sqlBuilder.append(" (");
            sqlBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT ,");
            sqlBuilder.append("user_id TEXT,");
            sqlBuilder.append("agr_type INTEGER NOT NULL ,");
            sqlBuilder.append("country TEXT,");
            sqlBuilder.append("language TEXT,");
            sqlBuilder.append("version INTEGER NOT NULL,");
            sqlBuilder.append("sign_time INTEGER NOT NULL,");
            sqlBuilder.append("is_agree INTEGER NOT NULL,");
            sqlBuilder.append("latest_version INTEGER NOT NULL,");
            sqlBuilder.append("need_sign INTEGER NOT NULL,");
            sqlBuilder.append("upload_result INTEGER NOT NULL,");
            sqlBuilder.append("update_time INTEGER NOT NULL,");
            // Because branch_id is NOT NULL, inserting a record with a null branch id fails, and
            // insertRecord returns -1.
            sqlBuilder.append("branch_id TEXT NOT NULL ); ");
            db.execSQL(sqlBuilder.toString());
        } catch (SQLException exception) {
            Logger2.error(TAG, "createSignRecordTable -> SQLException");
        } catch (Exception exception) {
            Logger2.error(TAG, "createSignRecordTable -> Exception");
        }
    }

    /**
     * 获取可读的MyDb
     *
     * @param context 上下文
     * @return 数据库引用
     */
    private static SQLiteDatabase getReadableDb(Context context) {
        if (dbHelper == null) {
            dbHelper = new ParentDbHelper(context);
        }

        // The readable and writable getters share the same helper and differ only in which
        // database handle they request.
        return dbHelper.getReadableDatabase();
    }

    /**
     * 获取可写的MyDb
     *
     * @param context 上下文
     * @return 数据库引用
     */
    private static SQLiteDatabase getWritableDb(Context context) {
        if (dbHelper == null) {
            dbHelper = new ParentDbHelper(context);
        }

        return dbHelper.getWritableDatabase();
    }

    /**
     * 往数据库插入一条签署记录
     *
     * @param context 上下文
     * @param record 签署记录
     * @return 结果 成功返回主键ID, 失败返回 -1
     */
    public static long insertRecord(Context context, SignRecord record) {
        if (context == null) {
            return -1;
        }
        if (record == null) {
            return -1;
        }
        // Stays -1 if any step throws before the insert returns.
        long resultLong = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(context);
            // endTransaction in finally commits only when setTransactionSuccessful was reached;
            // after an exception the insert is rolled back.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", record.getUserId());
            values.put("agr_type", record.getAgreeType());
            values.put("country", record.getCountry());
            values.put("language", record.getLanguage());
            values.put("version", record.getVersion());
            values.put("sign_time", record.getSignTime());
            // Booleans are stored as 1 or 0, which queryRecords matches with the strings "1" and
            // "0".
            values.put("is_agree", (record.isAgreed() ? 1 : 0));
            values.put("latest_version", record.getLatestVersion());
            values.put("need_sign", (record.isNeedSign() ? 1 : 0));
            values.put("upload_result", (record.isUploadResult() ? 1 : 0));
            values.put("update_time", record.getUpdateTime());
            values.put("branch_id", record.getBranchId());
            // SQLiteDatabase.insert returns the new row id, or -1 on a constraint or SQL error
            // without throwing.
            resultLong = db.insert("sign_record", null, values);
            db.setTransactionSuccessful();
        } catch (IllegalStateException exception) {
            Logger2.error(TAG, "deleteAllNotAgreedRecords Exception " + exception.toString());
        } catch (SQLException exception) {
            Logger2.error(TAG, "deleteAllNotAgreedRecords Exception " + exception.toString());
        } catch (Exception e) {
            Logger2.error(TAG, "insert Exception");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return resultLong;
    }

    /**
     * 查询指定用户的签署记录
     *
     * @param context 上下文
     * @param userId 用户id
     * @param isAgreed 是否已同意
     * @return 列表
     */
    public static List<SignRecord> queryRecords(Context context, String userId,
                                                      boolean isAgreed) {
        Cursor cursor = null;
        // Never returns null; an empty list means no matching rows or a failed query.
        List<SignRecord> records = new ArrayList<>(0);
        try {
            // Only SQLException is caught here; other exceptions propagate to the caller, and the
            // cursor is still closed.
            SQLiteDatabase db = getReadableDb(context);
            String selection = "user_id = ? and is_agree = ?";
            String agreed = isAgreed ? "1" : "0";
            String[] selectionArgs = {userId, agreed};
            cursor = db.query("sign_record", columns, selection, selectionArgs, null, null, null, null);
            // Each row becomes a new SignRecord, added in cursor order.
            while (cursor.moveToNext()) {
                SignRecord signRecord = new SignRecord();
                signRecord.readCursor(cursor);
                records.add(signRecord);
            }
        } catch (SQLException exception) {
            Logger2.error(TAG, "deleteAllNotAgreedRecords Exception " + exception.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * 修改数据库签署信息
     *
     * @param context 上下文
     * @param record 签署信息
     * @return 结果 成功返回大于零的整数（影响数据库记录条数）, 失败返回 -1
     */
    public static long updateRecord(Context context, SignRecord record) {
        if (context == null) {
            return -1;
        }
        if (record == null) {
            return -1;
        }
        long resultLong = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", record.getUserId());
            values.put("agr_type", record.getAgreeType());
            values.put("country", record.getCountry());
            values.put("language", record.getLanguage());
            values.put("version", record.getVersion());
            values.put("sign_time", record.getSignTime());
            values.put("is_agree", (record.isAgreed() ? 1 : 0));
            values.put("latest_version", record.getLatestVersion());
            values.put("need_sign", (record.isNeedSign() ? 1 : 0));
            values.put("upload_result", (record.isUploadResult() ? 1 : 0));
            values.put("update_time", record.getUpdateTime());
            values.put("branch_id", record.getBranchId());
            String whereClause = "id = ?";
            // The row id is turned into a string because it goes in as a bind argument for "id =
            // ?".
            String[] whereArgs = new String[]{"" + record.getRecordId()};
            // update returns the number of rows changed, so an id that matches no row gives 0
            // rather than -1.
            resultLong = db.update("sign_record", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalStateException exception) {
            Logger2.error(TAG, "deleteAllNotAgreedRecords Exception " + exception.toString());
        } catch (SQLException exception) {
            Logger2.error(TAG, "deleteAllNotAgreedRecords Exception " + exception.toString());
        } catch (Exception e) {
            Logger2.error(TAG, "update Exception");
        } finally {
            // As in insertRecord, reaching endTransaction without setTransactionSuccessful rolls
            // the update back.
            if (db != null) {
                db.endTransaction();
            }
        }
        return resultLong;
    }
}
