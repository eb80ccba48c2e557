/*
 * Describes one device entry sent by the server. It is built from an org.json JSONObject and also
 * mapped for Gson through @Expose and @SerializedName on the same six keys. toString masks the
 * user ID and user name before they reach logs.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device information passed by the server
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    @Expose
    @SerializedName("timeStamp")
    private long mTimeStamp;
    @Expose
    @SerializedName("userId")
    private String mUserId;
    @Expose
    @SerializedName("userName")
    private String mUserName;
    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;
    @Expose
    @SerializedName("deviceName")
    private String mDeviceName;
    @Expose
    @SerializedName("isDefault")
    private int mIsDefault;

    /**
     * A null object logs a warning and leaves every field at null or zero.
     */
    public DeviceInfo(JSONObject deviceInfoJo) {
        if (deviceInfoJo == null) {
            Logger2.warn(TAG, "AccountInfo ->> get invalid device data.");
            return;
        }
        // Each typed getter throws JSONException when its key is missing or its value cannot be
        // converted, which ends the reads at that point. Fields read before the failing key keep
        // their values and later ones stay at defaults. For example, with no "deviceId" key,
        // mTimeStamp, mUserId and mUserName are filled, while mDeviceId and mDeviceName stay null
        // and mIsDefault stays 0.
        try {
            mTimeStamp = deviceInfoJo.getLong("timeStamp");
            mUserId = deviceInfoJo.getString("userId");
            mUserName = deviceInfoJo.getString("userName");
            mDeviceId = deviceInfoJo.getString("deviceId");
            mDeviceName = deviceInfoJo.getString("deviceName");
            mIsDefault = deviceInfoJo.getInt("isDefault");
        } catch (JSONException je) {
            // The exception is logged and swallowed, so the constructor still returns an object,
            // possibly only partly filled.
            Logger2.error(TAG, "DeviceInfo ->> get JSONException");
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getIsDefault() {
        return mIsDefault;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setIsDefault(int isDefault) {
        mIsDefault = isDefault;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public String toString() {
        // The user ID goes through maskId and the user name through maskName; the device ID is not
        // printed.
        return "timeStamp: " + mTimeStamp
                + "usrID: " + StringMasker.maskId(mUserId)
                + "usrName: " + StringMasker.maskName(mUserName)
                + "deviceName: " + mDeviceName
                + "isDefault: " + mIsDefault;
    }
}
