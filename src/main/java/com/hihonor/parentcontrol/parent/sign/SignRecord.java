/*
 * Holds one agreement sign record, filled either from the current row of a database Cursor or in
 * part from a ParentState, and read back through getters. Afterwards, setters can change only the
 * agreement result, the sign time, the upload result and the user id. toString masks the user id
 * through StringMasker and prints every other field in plain text.
 */
package com.hihonor.parentcontrol.parent.sign;

import android.database.Cursor;

import com.hihonor.parentcontrol.parent.state.ParentState;
import com.hihonor.parentcontrol.parent.log.StringMasker;

import java.io.Serializable;

/**
 * 签署记录
 */
public class SignRecord implements Serializable {
    private long recordId;
    /**
     * Starts as an empty string rather than null, but setUserId and readCursor can replace it with
     * null.
     */
    private String userId = "";
    private int agreeType;
    private String country;
    private String language;
    private long version;
    private long signTime;

    private boolean agreed; //签署结果，true同意

    private long latestVersion;
    private boolean needSign;
    private boolean uploadResult;//是否上传成功，true成功
    private long updateTime;
    private int branchId;

    /**
     * 从Cursor读取数据
     * @param cursor
     */
    public void readCursor(final Cursor cursor) {
        // A null cursor leaves every field unchanged.
        if (cursor == null) {
            return;
        }

        // Reads the cursor's current row without moving it, so the caller must position the cursor
        // first; getColumnIndex returns -1 for a missing column, so each of these columns must
        // exist in the query.
        recordId = cursor.getLong(cursor.getColumnIndex("id"));
        userId = cursor.getString(cursor.getColumnIndex("user_id"));
        agreeType = cursor.getInt(cursor.getColumnIndex("agr_type"));
        country = cursor.getString(cursor.getColumnIndex("country"));
        language = cursor.getString(cursor.getColumnIndex("language"));
        version = cursor.getLong(cursor.getColumnIndex("version"));
        signTime = cursor.getLong(cursor.getColumnIndex("sign_time"));
        // Flags are stored as integers, and any non-zero value is true, e.g. 2 reads as true and 0
        // as false.
        agreed = cursor.getShort(cursor.getColumnIndex("is_agree")) != 0;
        latestVersion = cursor.getLong(cursor.getColumnIndex("latest_version"));
        needSign = cursor.getShort(cursor.getColumnIndex("need_sign")) != 0;
        uploadResult = cursor.getShort(cursor.getColumnIndex("upload_result")) != 0;
        updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        branchId = cursor.getInt(cursor.getColumnIndex("branch_id"));
    }

    /**
     * 从ParentState拷贝数据
     * @param state
     */
    public void copyFrom(final ParentState state) {
        // A null state leaves the record unchanged.
        if (state == null) {
            return;
        }

        // Only these five fields are overwritten; the id, user id, versions, times, needSign and
        // uploadResult keep their previous values.
        branchId = state.getLevel();
        agreed = state.isEnabled();
        country = state.getTitle();
        language = state.getSummary();
        agreeType = state.getStatus();
    }

    public int getAgreeType() {
        return agreeType;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCountry() {
        return country;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getLanguage() {
        return language;
    }

    public long getLatestVersion() {
        return latestVersion;
    }

    public long getSignTime() {
        return signTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getVersion() {
        return version;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public boolean isUploadResult() {
        return uploadResult;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setUploadResult(boolean upload) {
        this.uploadResult = upload;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Labels follow the column names rather than the field names, e.g. id and isAgree.
        return "SignRecord{"
                + "id=" + recordId
                + ", userId='" + StringMasker.mask(userId) + '\''
                + ", agrType=" + agreeType
                + ", country='" + country + '\''
                + ", language='" + language + '\''
                + ", version=" + version
                + ", signTime=" + signTime
                + ", isAgree=" + agreed
                + ", latestVersion=" + latestVersion
                + ", needSign=" + needSign
                + ", uploadResult=" + uploadResult
                + ", updateTime=" + updateTime
                + ", branchId=" + branchId
                + '}';
    }
}
