/*
 * Strategy message for blocked URLs. The constructor sets the strategy type to "blackUrls", the
 * same name as the JSON key of the BlackUrlsInfo payload, and toString prints only that payload.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.BlackUrlsInfo;

public class BlackUrlsPdu extends StrategyPdu {
    @Expose
    @SerializedName("blackUrls")
    private BlackUrlsInfo mBlackUrlsInfo;

    public BlackUrlsPdu() {
        mStrategyType = "blackUrls";
    }

    public BlackUrlsInfo getBlackUrlsInfo() {
        return mBlackUrlsInfo;
    }

    public void setBlackUrlsInfo(BlackUrlsInfo blackUrlsInfo) {
        mBlackUrlsInfo = blackUrlsInfo;
    }

    @Override
    public String toString() {
        return "blackUrls:" + mBlackUrlsInfo;
    }
}
