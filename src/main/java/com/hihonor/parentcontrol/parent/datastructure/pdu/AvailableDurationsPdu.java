/*
 * Strategy message for available durations. The constructor sets the strategy type to
 * "availableDuration", matching the JSON key under which the AvailableDurationsInfo payload is
 * written.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;

public class AvailableDurationsPdu extends StrategyPdu {
    @Expose
    @SerializedName("availableDuration")
    private AvailableDurationsInfo mAvailableDurations;

    public AvailableDurationsPdu() {
        mStrategyType = "availableDuration";
    }

    public AvailableDurationsInfo getAvailableDurations() {
        return mAvailableDurations;
    }

    public void setAvailableDurations(AvailableDurationsInfo availableDurations) {
        mAvailableDurations = availableDurations;
    }

    /**
     * Prints only the payload, not the inherited strategy type.
     */
    @Override
    public String toString() {
        return "availableDurations:" + mAvailableDurations;
    }
}
