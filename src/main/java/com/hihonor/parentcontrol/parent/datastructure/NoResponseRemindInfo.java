/*
 * Holds the no-response reminder setting on top of BaseStrategyInfo: an on/off switch, a threshold
 * split into whole hours and minutes, and a flag marking default settings. All four are read from
 * JSON under the keys given. A key missing from the JSON leaves the Java default: false for the
 * two flags and 0 for the two times.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 无响应提醒信息
 *
 */
public class NoResponseRemindInfo extends BaseStrategyInfo {
    private static final String TAG = "NoResponseRemindInfo";

    /**
     * 开关是否打开，true表示打开；false表示关闭。
     */
    @Expose
    @SerializedName ("noResponseSwitchStatus")
    private boolean mNoResponseSwitchStatus;

    /**
     * 无响应阈值(小时)
     */
    @Expose
    @SerializedName ("noResponseTimeHour")
    private int mNoResponseTimeHour;

    /**
     * 无响应阈值(分钟)
     */
    @Expose
    @SerializedName ("noResponseTimeMinute")
    private int mNoResponseTimeMinute;

    /**
     * 默认设置标志
     */
    @Expose
    @SerializedName ("noResponseDefaultFlag")
    private boolean mNoResponseDefaultFlag;

    public int getNoResponseTimeHour() {
        return mNoResponseTimeHour;
    }

    public int getNoResponseTimeMinute() {
        return mNoResponseTimeMinute;
    }

    public boolean isNoResponseDefaultFlag() {
        return mNoResponseDefaultFlag;
    }

    public boolean isNoResponseSwitchStatus() {
        return mNoResponseSwitchStatus;
    }

    public void setNoResponseDefaultFlag(boolean noResponseDefaultFlag) {
        mNoResponseDefaultFlag = noResponseDefaultFlag;
    }

    public void setNoResponseSwitchStatus(boolean noResponseSwitchStatus) {
        this.mNoResponseSwitchStatus = noResponseSwitchStatus;
    }

    /**
     * Hours and minutes are stored separately and each accepts any int; nothing in this class
     * combines them into one duration or checks their range.
     */
    public void setNoResponseTimeHour(int noResponseTimeHour) {
        this.mNoResponseTimeHour = noResponseTimeHour;
    }

    public void setNoResponseTimeMinute(int noResponseTimeMinute) {
        this.mNoResponseTimeMinute = noResponseTimeMinute;
    }

    @Override
    public String toString() {
        // Prints all four settings under the label NoResponseRemindPdu, so that is the string to
        // look for in logs.
        return "NoResponseRemindPdu{" + "mNoResponseSwitchStatus=" + mNoResponseSwitchStatus
            + ", mNoResponseTimeHour=" + mNoResponseTimeHour
            + ", mNoResponseTimeMinute=" +mNoResponseTimeMinute
            + ", mNoResponseDefaultFlag=" + mNoResponseDefaultFlag + '}';
    }
}
