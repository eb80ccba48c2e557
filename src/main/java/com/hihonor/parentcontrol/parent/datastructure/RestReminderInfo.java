/*
 * Gson model for the rest-reminder strategy. It holds an on/off switch, two int indices for the
 * single-use and interval-use times, and a five-minute-delay flag. Missing keys read as false or
 * 0. Shared strategy fields come through BaseStrategyInfo.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestReminderInfo extends BaseStrategyInfo {
    private static final String TAG = "RestReminderInfo";
    @SerializedName("restReminderSwitchStatus")
    @Expose
    private boolean mRestReminderSwitchStatus;

    /**
     * Stores an index, not a duration. A value of 0 is also what Gson leaves when the key is
     * missing, so an absent key and index 0 cannot be told apart here.
     */
    @SerializedName("singleUseTimeIndex")
    @Expose
    private int mSingleUseTimeIndex;

    @SerializedName("intervalUseTimeIndex")
    @Expose
    private int mIntervalUseTimeIndex;

    @SerializedName("fiveMinutesDelay")
    @Expose
    private boolean mFiveMinutesDelay;

    public int getIntervalUseTimeIndex() {
        return mIntervalUseTimeIndex;
    }

    /**
     * Uses a get prefix although the other boolean accessor in this class uses is.
     */
    public boolean getRestReminderSwitchStatus() {
        return mRestReminderSwitchStatus;
    }

    public int getSingleUseTimeIndex() {
        return mSingleUseTimeIndex;
    }

    public boolean isFiveMinutesDelay() {
        return mFiveMinutesDelay;
    }

    public void setFiveMinutesDelay(boolean fiveMinutesDelay) {
        this.mFiveMinutesDelay = fiveMinutesDelay;
    }

    public void setIntervalUseTimeIndex(int intervalUseTimeIndex) {
        this.mIntervalUseTimeIndex = intervalUseTimeIndex;
    }

    public void setRestReminderSwitchStatus(boolean restReminderSwitchStatus) {
        this.mRestReminderSwitchStatus = restReminderSwitchStatus;
    }

    public void setSingleUseTimeIndex(int singleUseTimeIndex) {
        this.mSingleUseTimeIndex = singleUseTimeIndex;
    }

    @Override
    public String toString() {
        // Prints all four fields, which helps when comparing a parsed strategy with the JSON it
        // came from.
        return "RestReminderInfo{"
               + "mRestReminderSwitchStatus=" + mRestReminderSwitchStatus
               + ", mSingleUseTimeIndex=" + mSingleUseTimeIndex
               + ", mIntervalUseTimeIndex=" + mIntervalUseTimeIndex
               + ", mFiveMinutesDelay=" + mFiveMinutesDelay
               + '}';
    }
}
