/*
 * Gson model of one usage-statistics report: a cycle time, a UsageStatInfo content object, a
 * free-form string map, a granularity int and a device id. The student id is attached locally
 * through its setter rather than read from JSON.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StatisticsInfo {
    private static final String TAG = "StatisticsInfo";
    @SerializedName("cycleTime")
    @Expose
    private long mCycleTime;
    @SerializedName("content")
    @Expose
    private UsageStatInfo mContent;
    /**
     * Free-form key/value map. It is null when the key is absent, and the class neither checks nor
     * copies it.
     */
    @SerializedName("extendInfo")
    @Expose
    private Map<String, String> mExtendInfo;
    @SerializedName("granularity")
    @Expose
    private int mGranularity;

    private String mStudentId;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    public UsageStatInfo getContent() {
        return mContent;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Map<String, String> getExtendInfo() {
        return mExtendInfo;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setContent(UsageStatInfo content) {
        this.mContent = content;
    }

    public void setCycleTime(long cycleTime) {
        this.mCycleTime = cycleTime;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        this.mExtendInfo = extendInfo;
    }

    public void setGranularity(int granularity) {
        this.mGranularity = granularity;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    @Override
    public String toString() {
        // Prints cycle time, content, extend map and granularity. The device id and student id are
        // left out, and content is printed through its own toString.
        StringBuilder str = new StringBuilder();
        str.append("cycleTime:").append(mCycleTime)
            .append(", content:").append(mContent)
            .append(", extendInfo:").append(mExtendInfo)
            .append(", granularity:").append(mGranularity);
        return str.toString();
    }
}
