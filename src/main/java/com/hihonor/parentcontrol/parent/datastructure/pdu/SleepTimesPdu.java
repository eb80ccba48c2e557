/*
 * Sleep time strategy payload that marks itself with the strategy type "sleepTimes" and holds the
 * sleep schedule under the JSON field sleepTimes.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;

/**
 * 睡眠时间策略pdu
 *
 */
public class SleepTimesPdu extends StrategyPdu {

    @Expose
    @SerializedName("sleepTimes")
    private SleepTimesInfo mSleepTimes;

    /**
     * The type is fixed at construction, and the base class's getStrategyType returns it.
     */
    public SleepTimesPdu() {
        mStrategyType = "sleepTimes";
    }

    public SleepTimesInfo getSleepTimes() {
        return mSleepTimes;
    }

    public void setSleepTimes(SleepTimesInfo sleepTimes) {
        this.mSleepTimes = sleepTimes;
    }

    @Override
    public String toString() {
        return "sleepTimes:" + mSleepTimes;
    }
}
