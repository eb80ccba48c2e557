/*
 * Strategy message for fraud prevention. The constructor sets the type to "antiScam", which is
 * also the JSON key of its PreventFraudInfo payload, and toString prints only that payload.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;

public class PreventFraudPdu extends StrategyPdu {
    @Expose
    @SerializedName("antiScam")
    private PreventFraudInfo mPreventFraudInfo;

    public PreventFraudPdu() {
        mStrategyType = "antiScam";
    }

    public PreventFraudInfo getPreventFraudInfo() {
        return mPreventFraudInfo;
    }

    public void setPreventFraudInfo(PreventFraudInfo preventFraudInfo) {
        mPreventFraudInfo = preventFraudInfo;
    }

    @Override
    public String toString() {
        return "PreventFraudPdu{" +
                "mPreventFraudInfo=" + mPreventFraudInfo + "}";
    }
}
