/*
 * Extends PushMessageInfo with several policy pieces in one message: sleep time ranges, an app
 * limit policy, usage durations and a rest reminder, each under its own JSON key. It reuses the
 * nested StartEndTime and Duration types, so those parts share the JSON shape of SleepTimesInfo
 * and AvailableDurationsInfo.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contract message entity class
 */
public class ContractMessageInfo extends PushMessageInfo {
    @Expose
    @SerializedName("timeList")
    private List<SleepTimesInfo.StartEndTime> mTimeList;

    /**
     * AppLimitInfo extends BaseStrategyInfo, so this nested object can carry its own childUserId,
     * parentUserId and deviceId keys.
     */
    @Expose
    @SerializedName("appLimit")
    private AppLimitInfo mAppLimits;

    @Expose
    @SerializedName("durations")
    private List<AvailableDurationsInfo.Duration> mDurations;

    @Expose
    @SerializedName("restReminder")
    private RestReminderInfo mRestReminder;

    public AppLimitInfo getAppLimits() {
        return mAppLimits;
    }

    public List<AvailableDurationsInfo.Duration> getDurations() {
        return mDurations;
    }

    public RestReminderInfo getRestReminderInfo() {
        return mRestReminder;
    }

    public List<SleepTimesInfo.StartEndTime> getTimeList() {
        return mTimeList;
    }

    public void setAppLimits(AppLimitInfo appLimits) {
        mAppLimits = appLimits;
    }

    public void setDurations(List<AvailableDurationsInfo.Duration> durations) {
        mDurations = durations;
    }

    public void setRestReminderInfo(RestReminderInfo info) {
        mRestReminder = info;
    }

    public void setTimeList(List<SleepTimesInfo.StartEndTime> timeList) {
        mTimeList = timeList;
    }

    @Override
    public String toString() {
        // The app limit part prints through AppLimitInfo's inherited toString, so it shows the
        // masked child and parent IDs rather than its lists.
        return "durations:" + mDurations
                + " timeList:" + mTimeList
                + " appLimit:" +  mAppLimits;
    }
}
