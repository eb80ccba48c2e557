/*
 * Records an integer save result for each combination of parent, student and strategy type,
 * through the inherited provider helper. toContentValues and fromCursor map five fields (parentId,
 * studentId, deviceId, strategyType, saveResult) to and from columns of the same names.
 * getStrategyResult looks up a row by the three keys and returns -1 when none is found or a key is
 * empty. insertOrUpdate reads that -1 as "absent" and inserts; otherwise it updates the row
 * matched by the same three keys, so those keys act as the row's identity. One shared instance
 * comes from getInstance.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * 策略上报结果数据库
 */
public class StrategyStateDbHelper extends BaseProviderHelper<StrategyStateTable> {
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * helper.
     */
    private static volatile StrategyStateDbHelper mInstance = null;

    /**
     * 获取单例
     */
    public static StrategyStateDbHelper getInstance() {
        if (mInstance == null) {
            synchronized (StrategyStateDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new StrategyStateDbHelper();
                }
            }
        }
        return mInstance;
    }

    private ContentValues toContentValues(StrategyStateTable state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("parentId", state.getParentId());
        contentValues.put("studentId", state.getStudentId());
        contentValues.put("deviceId", state.getDeviceId());
        contentValues.put("strategyType", state.getStrategyType());
        contentValues.put("saveResult", state.getSaveResult());
        return contentValues;
    }

    @Override
    protected ContentValues toValues(StrategyStateTable data) {
        return toContentValues(data);
    }

    @Override
    protected ContentValues toUpdateValues(StrategyStateTable data) {
        return toContentValues(data);
    }

    @Override
    protected StrategyStateTable fromCursor(Cursor cursor) {
        StrategyStateTable table = new StrategyStateTable();
        // A null cursor yields an empty table object instead of null.
        if (cursor == null) {
            return table;
        }
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String strategyType = cursor.getString(cursor.getColumnIndex("strategyType"));
        // saveResult is the only column read as an int. The rest are strings, matching the getters
        // in toContentValues.
        int saveResult = cursor.getInt(cursor.getColumnIndex("saveResult"));
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setStrategyType(strategyType);
        table.setSaveResult(saveResult);
        return table;
    }

    /**
     * 获取策略结果
     */
    public int getStrategyResult(String parentId, String studentId, String strategyType) {
        // An empty key returns -1 without querying, the same value as "no row found".
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(strategyType)) {
            Logger2.error(logTag, "getStrategyRes -> get invalid params parentId");
            return -1;
        }
        String whereClause = "parentId=? and studentId=? and strategyType=?";
        String[] whereArgs = new String[]{parentId, studentId, strategyType};
        List<StrategyStateTable> stateList = query(new StrategyStateTable(), whereClause, whereArgs);
        // If several rows match the three keys, only the first returned is read.
        if (stateList.size() == 0) {
            return -1;
        }
        StrategyStateTable table = stateList.get(0);
        return table.getSaveResult();
    }

    /**
     * 设置策略状态
     */
    public boolean insertOrUpdate(StrategyStateTable data) {
        if (data == null) {
            Logger2.error("StrategyStateHelper", "insertOrUpdate -> get null table");
            return false;
        }
        String parentId = data.getParentId();
        String studentId = data.getStudentId();
        String strategyType = data.getStrategyType();
        Logger2.debug("StrategyStateHelper", "insertOrUpdate -> " + data.toString());
        // Because an empty key also gives -1, data with a missing key goes to the insert branch.
        int result = getStrategyResult(parentId, studentId, strategyType);
        if (result == -1) {
            Logger2.debug("StrategyStateHelper", "insert strategy save result -> " + strategyType);
            return insert(data);
        } else {
            Logger2.debug("StrategyStateHelper", "update strategy save result -> " + strategyType);
            // The update uses the same clause and argument order as the lookup, so it targets the
            // row that was just found.
            String whereClause = "parentId=? and studentId=? and strategyType=?";
            String[] whereArgs = new String[]{parentId, studentId, strategyType};
            return updateWhere(data, whereClause, whereArgs);
        }
    }
}
