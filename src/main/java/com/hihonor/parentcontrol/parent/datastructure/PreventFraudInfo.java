/*
 * Gson model for the anti-fraud switch strategy. Its single exposed boolean maps to the JSON key
 * preventFraudSwitchStatus and reads false when that key is absent. Any fields of BaseStrategyInfo
 * come along through inheritance, but toString prints only the switch.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreventFraudInfo extends BaseStrategyInfo {
    private static final String TAG = "PreventFraudInfo";
    @SerializedName("preventFraudSwitchStatus")
    @Expose
    private boolean mPreventFraudSwitchStatus;

    public boolean isPreventFraudSwitchStatus() {
        return mPreventFraudSwitchStatus;
    }

    public void setPreventFraudSwitchStatus(boolean preventFraudSwitchStatus) {
        this.mPreventFraudSwitchStatus = preventFraudSwitchStatus;
    }

    @Override
    public String toString() {
        return "PreventFraudInfo{" + "mPreventFraudSwitchStatus=" + mPreventFraudSwitchStatus + '}';
    }
}
