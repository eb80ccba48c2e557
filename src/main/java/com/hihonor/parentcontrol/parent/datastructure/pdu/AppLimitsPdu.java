/*
 * Strategy message for app limits. Its constructor sets the strategy type to "appLimit", the same
 * word used as the JSON key of its AppLimitInfo payload, so the type and the payload field stay
 * paired.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;

public class AppLimitsPdu extends StrategyPdu {
    @Expose
    @SerializedName("appLimit")
    private AppLimitInfo mAppLimits;

    public AppLimitsPdu() {
        mStrategyType = "appLimit";
    }

    public AppLimitInfo getAppLimits() {
        return mAppLimits;
    }

    public void setAppLimits(AppLimitInfo appLimits) {
        mAppLimits = appLimits;
    }

    @Override
    public String toString() {
        return "appLimits:" + mAppLimits;
    }
}
