/*
 * Keeps one string option for each combination of parent, student and switch type, through the
 * inherited provider helper. toContentValues and fromCursor map parentId, studentId, deviceId,
 * switchType and switchOption to and from columns of the same names. getSwitchOption returns the
 * stored option, or the literal "default" when the keys are empty or no row matches.
 * insertOrUpdate treats that "default" as "absent" and inserts; otherwise it updates the row
 * matched by the same three keys. One shared instance comes from getInstance.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.SwitchInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * 开关值
 */
public class SwitchInfoDbHelper extends BaseProviderHelper<SwitchInfo> {
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * helper.
     */
    private static volatile SwitchInfoDbHelper mInstance;

    /**
     * 单例model
     */
    public static SwitchInfoDbHelper getInstance() {
        if (mInstance == null) {
            synchronized (SwitchInfoDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new SwitchInfoDbHelper();
                }
            }
        }
        return mInstance;
    }

    private ContentValues toContentValues(SwitchInfo switchInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("parentId", switchInfo.getParentId());
        contentValues.put("studentId", switchInfo.getStudentId());
        contentValues.put("deviceId", switchInfo.getDeviceId());
        contentValues.put("switchType", switchInfo.getSwitchType());
        contentValues.put("switchOption", switchInfo.getSwitchOption());
        return contentValues;
    }

    @Override
    protected ContentValues toValues(SwitchInfo data) {
        return toContentValues(data);
    }

    @Override
    protected ContentValues toUpdateValues(SwitchInfo data) {
        return toContentValues(data);
    }

    @Override
    protected SwitchInfo fromCursor(Cursor cursor) {
        SwitchInfo switchInfo = new SwitchInfo();
        // A null cursor yields an empty SwitchInfo instead of null.
        if (cursor == null) {
            return switchInfo;
        }
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String switchType = cursor.getString(cursor.getColumnIndex("switchType"));
        String switchOption = cursor.getString(cursor.getColumnIndex("switchOption"));
        switchInfo.setParentId(parentId);
        switchInfo.setStudentId(studentId);
        switchInfo.setDeviceId(deviceId);
        switchInfo.setSwitchType(switchType);
        switchInfo.setSwitchOption(switchOption);
        return switchInfo;
    }

    /**
     * 获取开关项
     */
    public String getSwitchOption(String parentId, String studentId, String type) {
        // An empty key returns "default" without querying the provider.
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(type)) {
            Logger2.error(logTag, "getSwitchInfo -> get invalid params parentId");
            return "default";
        }
        String whereClause = "parentId=? and studentId=? and switchType=?";
        String[] whereArgs = new String[]{parentId, studentId, type};
        List<SwitchInfo> switchInfos = query(new SwitchInfo(), whereClause, whereArgs);
        // With no match the caller gets "default". With several matches only the first row's
        // option is returned.
        if (switchInfos.size() == 0) {
            return "default";
        }
        SwitchInfo data = switchInfos.get(0);
        return data.getSwitchOption();
    }

    /**
     * 设置开关项
     */
    public boolean insertOrUpdate(SwitchInfo switchInfo) {
        boolean success;
        if (switchInfo == null) {
            Logger2.error("SwitchInfoDbHelper", "insertOrUpdate -> get null table");
            return false;
        }
        String parentId = switchInfo.getParentId();
        String studentId = switchInfo.getStudentId();
        String type = switchInfo.getSwitchType();
        // Any of the three keys being empty also yields "default", so such input takes the insert
        // branch.
        String option = getSwitchOption(parentId, studentId, type);
        if ("default".equals(option)) {
            Logger2.debug("SwitchInfoDbHelper", "insert switch option -> " + type + " option:" + switchInfo.getSwitchOption());
            success = insert(switchInfo);
        } else {
            Logger2.debug("SwitchInfoDbHelper", "update switch option -> " + type + " option:" + switchInfo.getSwitchOption());
            // The update is limited by the same three keys as the lookup, with arguments in
            // placeholder order.
            String whereClause = "parentId=? and studentId=? and switchType=?";
            String[] whereArgs = new String[]{parentId, studentId, type};
            success = updateWhere(switchInfo, whereClause, whereArgs);
        }
        return success;
    }
}
