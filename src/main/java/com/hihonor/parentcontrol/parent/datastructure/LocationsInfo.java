/*
 * Holds one user's reported location from JSON: user and device ids, user name, coordinates and
 * update time. Coordinates are boxed Double, so a missing value stays null and can be told apart
 * from 0.0, while a missing updateTime reads as 0. Both string forms pass the user id and name
 * through StringMasker before output.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * 获取位置信息Info类
 *
 */
public class LocationsInfo {
    private static final String TAG = "LocationsInfo";

    @Expose
    @SerializedName ("userId")
    private String mUserId;

    /**
     * 设备id
     */
    @Expose
    @SerializedName ("deviceId")
    private String mDeviceId;

    /**
     * 纬度
     */
    @Expose
    @SerializedName ("latitude")
    private Double mLatitude;

    /**
     * 经度
     */
    @Expose
    @SerializedName ("longitude")
    private Double mLongitude;

    /**
     * 更新时间
     */
    @Expose
    @SerializedName ("updateTime")
    private long mUpdateTime;

    /**
     * 用户名
     */
    @Expose
    @SerializedName ("userName")
    private String mUserName;

    public String getDeviceId() {
        return mDeviceId;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public long getUpdateTime() {
        return mUpdateTime;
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

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Takes a boxed Long that is unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public void setUpdateTime(Long updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    /**
     * toDataMaskString
     *
     * @return toDataMaskString
     */
    public String toDataMaskString() {
        // True only when both latitude and longitude are present.
        boolean isContainLocation = !(mLatitude == null || mLongitude == null);
        // Leaves the coordinates out entirely and reports only whether both exist, unlike
        // toString, which prints them.
        return "userId:" + StringMasker.maskUserId(mUserId) + ",isContainLocation:" + isContainLocation + ",updateTime:"
            + mUpdateTime + ", userName" + StringMasker.maskUserName(mUserName);
    }

    @Override
    public String toString() {
        // Prints latitude and longitude as they are, null included, while the user id and name are
        // masked.
        return "userId:" + StringMasker.maskUserId(mUserId) + ", latitude:" + mLatitude + ", longitude:" + mLongitude
            + ", updateTime:" + mUpdateTime + ", userName:" + StringMasker.maskUserName(mUserName);
    }
}
