/*
 * Gson model for the sleep-time strategy: a list of time windows under the key timeList. Each
 * window is a StartEndTime that Gson fills from JSON, or that code builds from a deactivation-time
 * rule paired with a bed-time rule. The window's start, end and days come from the deactivation
 * rule, and its two status ints come from the bed-time rule.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;

import java.util.List;

public class SleepTimesInfo extends BaseStrategyInfo {
    private static final String TAG = "SleepTimesInfo";

    /**
     * Null when the JSON has no timeList key. Callers iterating it need a null check, and toString
     * then prints "timeList:null".
     */
    @SerializedName("timeList")
    @Expose
    private List<StartEndTime> mTimeList;

    /**
     * One time window. Start and end are ints and days is a String, each copied as-is from its
     * source without being checked or converted.
     */
    public static class StartEndTime {
        @SerializedName("start")
        @Expose
        private int mStart;

        @SerializedName("end")
        @Expose
        private int mEnd;

        @SerializedName("days")
        @Expose
        private String mDays;

        @SerializedName("satStatus")
        @Expose
        private int mSatStatus;

        @SerializedName("limitStatus")
        @Expose
        private int mLimitStatus;

        /**
         * If either rule is null the constructor returns at once, leaving start, end and both
         * statuses at 0 and days null. Both rules are needed because each supplies different
         * fields.
         */
        public StartEndTime(DeactivationTimeRule deactivationTimeRule, BedTimeRule bedTimeRule) {
            if (deactivationTimeRule == null || bedTimeRule == null) {
                return;
            }
            // Start, end and days all come from the deactivation rule. The bed-time rule
            // contributes only the two status values below.
            mStart = deactivationTimeRule.getStartTime();
            mEnd = deactivationTimeRule.getEndTime();
            mDays = deactivationTimeRule.getDays();
            // The bed-time rule's app-limit status goes into mLimitStatus and its saturation status
            // into mSatStatus. Code reading these fields back depends on this pairing.
            mLimitStatus = bedTimeRule.getAppLimitStatus();
            mSatStatus = bedTimeRule.getSaturationStatus();
        }

        public String getDays() {
            return mDays;
        }

        public int getEnd() {
            return mEnd;
        }

        public int getLimitStatus() {
            return mLimitStatus;
        }

        public int getSatStatus() {
            return mSatStatus;
        }

        public int getStart() {
            return mStart;
        }

        public void setDays(String days) {
            this.mDays = days;
        }

        public void setEnd(int end) {
            this.mEnd = end;
        }

        public void setLimitStatus(int limitStatus) {
            this.mLimitStatus = limitStatus;
        }

        public void setSatStatus(int satStatus) {
            this.mSatStatus = satStatus;
        }

        public void setStart(int start) {
            this.mStart = start;
        }

        @Override
        public String toString() {
            return "start:" + mStart + ", end:" + mEnd + ", days:" + mDays + ", mSatStatus:" + mSatStatus
                   + ", mLimitStatus:" + mLimitStatus;
        }
    }

    public List<StartEndTime> getTimeList() {
        return mTimeList;
    }

    public void setTimeList(List<StartEndTime> timeList) {
        this.mTimeList = timeList;
    }

    @Override
    public String toString() {
        // Relies on List.toString, which calls StartEndTime.toString for each window, giving for
        // example "timeList:[start:..., end:..., ...]".
        StringBuilder str = new StringBuilder();
        str.append("timeList:").append(mTimeList);
        return str.toString();
    }
}
