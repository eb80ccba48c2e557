/*
 * Carries daily usage-duration rules as a strategy payload, adding a "durations" array to the
 * child, parent and device header inherited from BaseStrategyInfo. Each Duration can be built from
 * a DailyTimeRule by copying its total time, rule name and days, and is serialized under the keys
 * ruleName, days and duration.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;

import java.util.List;

/**
 * Available time length strategy information class
 */
public class AvailableDurationsInfo extends BaseStrategyInfo {
    private static final String TAG = "AvailableDurationsInfo";

    @Expose
    @SerializedName("durations")
    private List<Duration> mDurations;

    public List<Duration> getDurations() {
        return mDurations;
    }

    public void setDurations(List<Duration> durations) {
        mDurations = durations;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, which calls Duration.toString for each element; the
        // inherited header IDs are not printed.
        return "durations:" + mDurations;
    }

    /**
     * Available time length data entity
     */
    public static class Duration {
        @Expose
        @SerializedName("ruleName")
        private String mRuleName;

        @Expose
        @SerializedName("days")
        private String mDays;

        @Expose
        @SerializedName("duration")
        private int mDuration;

        /**
         * A null rule leaves the name and days null and the duration 0.
         */
        public Duration(DailyTimeRule dailyTimeRule) {
            if (dailyTimeRule != null) {
                // The duration takes the rule's total time unchanged, with no unit conversion.
                mDuration = dailyTimeRule.getTotalTime();
                mRuleName = dailyTimeRule.getRuleName();
                mDays = dailyTimeRule.getDays();
            }
        }

        public String getDays() {
            return mDays;
        }

        public int getDuration() {
            return mDuration;
        }

        public String getRuleName() {
            return mRuleName;
        }

        public void setDays(String days) {
            mDays = days;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public void setRuleName(String ruleName) {
            mRuleName = ruleName;
        }

        @Override
        public String toString() {
            return "duration:" + mDuration
                    + ", ruleName:" + mRuleName
                    + ", days:" + mDays;
        }
    }
}
