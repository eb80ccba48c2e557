/*
 * Wraps one device's installed-app list for Gson, pairing the deviceId and deviceName keys with an
 * appList array whose elements deserialize as AppInfoTable. The student ID travels only through
 * its setter.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Installed app information class
 */
public class AppInstalledInfo {
    private static final String TAG = "AppInstalledInfo";

    /**
     * deviceId
     */
    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    /**
     * deviceName
     */
    @Expose
    @SerializedName("deviceName")
    private String mDeviceName;

    /**
     * app list
     */
    @Expose
    @SerializedName("appList")
    private List<AppInfoTable> mAppList;

    private String mStudentId;

    /**
     * Returns the list object itself, or null when no appList was set or parsed.
     */
    public List<AppInfoTable> getAppList() {
        return mAppList;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setAppList(List<AppInfoTable> appList) {
        mAppList = appList;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }
}
