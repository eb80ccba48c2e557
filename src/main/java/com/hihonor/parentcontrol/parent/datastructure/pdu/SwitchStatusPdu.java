/*
 * Switch status strategy payload, tagged with the strategy type "switch" and holding the switch
 * settings under the JSON field switch.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;

/**
 * 开关状态策略pdu
 *
 */
public class SwitchStatusPdu extends StrategyPdu {
    /**
     * 开关状态对应字段名
     */
    @Expose
    @SerializedName("switch")
    private SwitchStatusInfo mSwitch;

    /**
     * Fixes the type at construction, so code that matches on getStrategyType can tell this
     * payload from the sleep time and rest reminder ones.
     */
    public SwitchStatusPdu() {
        mStrategyType = "switch";
    }

    public SwitchStatusInfo getSwitch() {
        return mSwitch;
    }

    public void setSwitch(SwitchStatusInfo switchInfo) {
        this.mSwitch = switchInfo;
    }

    @Override
    public String toString() {
        return "switch:" + mSwitch;
    }
}
