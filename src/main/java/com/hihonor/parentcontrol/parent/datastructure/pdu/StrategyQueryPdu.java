/*
 * Request asking for one strategy type of one target user, both set through setters after the
 * no-argument constructor. toDataMaskString appends both values to the base masked form, while
 * toString prints only these two. In both forms the target user ID goes through
 * StringMasker.maskId.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * 问询策略请求
 *
 */
public class StrategyQueryPdu extends BaseRequestPdu {

    @Expose
    @SerializedName("dstUserId")
    private String mDstUserId;

    @Expose
    @SerializedName("strategyType")
    private String mStrategyType;

    public StrategyQueryPdu() {
    }

    public String getDstUserId() {
        return mDstUserId;
    }

    public String getStrategyType() {
        return mStrategyType;
    }

    public void setDstUserId(String dstUserId) {
        this.mDstUserId = dstUserId;
    }

    public void setStrategyType(String strategyType) {
        this.mStrategyType = strategyType;
    }

    @Override
    public String toDataMaskString() {
        return super.toDataMaskString()
                + "," + "dstUserId:" + StringMasker.maskId(mDstUserId)
                + "," + "strategyType" + mStrategyType;
    }

    @Override
    public String toString() {
        return "dstUserId:" + StringMasker.maskId(mDstUserId)
                + "strategyType:" + mStrategyType;
    }
}
