/*
 * Describes one bound account, stored as a table row and built either through setters or from a
 * StudentInfo. Fields tagged with @DbField are the stored columns; sourceType, visible,
 * avatarBitmap and unreadCount carry no tag and live only on the object. toJson exports ids,
 * names, status key and bind status as JSON text, and the icon bytes are copied on every get and
 * set.
 */
package com.hihonor.parentcontrol.parent.data;

import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BindingAccount
 *
 */
@TableName("BindingAccountDB")
public class BindingAccount implements BaseColumns {
    private int sourceType = 0;

    // default visible
    private boolean visible = true;

    @DbField("parentUserId")
    private String parentUserId;

    @DbField("nickName")
    private String nickName;

    @DbField("bindStatus")
    private int bindStatus;

    @DbField("bindingUserId")
    private String bindingUserId;

    @DbField("usrName")
    private String userName;

    /**
     * Raw image bytes; getIcon and setIcon both clone the array, so a caller's array is never
     * shared with this object.
     */
    @DbField("icon")
    private byte[] icon;

    @DbField("iconUrl")
    private String iconUrl;

    @DbField("appVersion")
    private String appVersion;

    @DbField("deviceName")
    private String deviceName;

    @DbField("statusKey")
    private String statusKey;

    private Bitmap avatarBitmap;

    private int unreadCount = 0;


    public BindingAccount() {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * toJson
     *
     * @return string
     */
    public String toJson() {
        // Writes six fields under the same labels as their columns, including the usrName
        // spelling; icon, iconUrl, appVersion and deviceName are not exported. A null string field
        // is left out, since JSONObject.put drops a key whose value is null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("parentUserId", parentUserId);
            jsonObj.put("bindingUserId", bindingUserId);
            jsonObj.put("usrName", userName);
            jsonObj.put("statusKey", statusKey);
            jsonObj.put("nickName", nickName);
            jsonObj.put("bindStatus", bindStatus);
        } catch (JSONException ex) {
            Logger2.error("BindingAccountDB", "JSONException");
        }
        return jsonObj.toString();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getBindingUserId() {
        return bindingUserId;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getIcon() {
        return icon != null ? icon.clone() : null;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getStatusKey() {
        return statusKey;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * isVisible
     *
     * @return boolean
     */
    public boolean isVisible() {
        return visible;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setBindingUserId(String bindingUserId) {
        this.bindingUserId = bindingUserId;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIcon(byte[] bytes) {
        icon = bytes != null ? bytes.clone() : null;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setParentUserId(String parentUserId) {
        this.parentUserId = parentUserId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

    /***
     * Constructor from student data
     * @param studentInfo student information
     */
    public BindingAccount(StudentInfo studentInfo) {
        // With a null StudentInfo every field keeps its default, so visible is true and sourceType
        // and unreadCount are 0.
        if (studentInfo == null) {
            return;
        }
        bindingUserId = studentInfo.getUserId();
        userName = studentInfo.getUserName();
        StudentInfo.ExtendInfo extend = studentInfo.getExtendInfo();
        // Without extend info only the user id and user name are filled; nickname, icon URL,
        // version, device name and status key stay null.
        if (extend != null) {
            nickName = extend.getNickName();
            iconUrl = extend.getPortrait();
            appVersion = extend.getAppVersion();
            // TextUtils.isEmpty treats null and "" alike: an empty device name is replaced by the
            // device model, and an empty status key is stored as "" rather than null.
            deviceName = TextUtils
                    .isEmpty(extend.getDeviceName()) ? extend.getDeviceModel() : extend.getDeviceName();
            statusKey = TextUtils
                    .isEmpty(extend.getStatusKey()) ? "" : extend.getStatusKey();
        }
    }
}
