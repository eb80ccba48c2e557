/*
 * Request telling a target user that a strategy is to take effect, carrying the strategy type, the
 * target user ID and one strategy payload. The payload is typed as the abstract StrategyPdu, so
 * SleepTimesPdu, RestReminderPdu or SwitchStatusPdu can each be attached. The request's own
 * strategyType is held apart from the type stored inside the payload.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * 通知策略生效请求
 *
 */
public class StrategyGeneratePdu extends BaseRequestPdu {

    @Expose
    @SerializedName("strategyType")
    private String mStrategyType;

    @Expose
    @SerializedName("dstUserId")
    private String mDstUserId;

    @Expose
    @SerializedName("strategy")
    private StrategyPdu mStrategy;

    public StrategyGeneratePdu() {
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

    /**
     * Does not update mStrategyType from the payload; the request's type is only what
     * setStrategyType last wrote.
     */
    public void setStrategy(StrategyPdu strategy) {
        this.mStrategy = strategy;
    }

    public void setStrategyType(String strategyType) {
        mStrategyType = strategyType;
    }

    @Override
    public String toDataMaskString() {
        // The target ID goes through maskId, and the payload is printed with its own toString.
        return super.toDataMaskString()
                + "," + "dstUserId:" + StringMasker.maskId(mDstUserId)
                + "strategyType:" + mStrategyType + "strategy:" + mStrategy;
    }

    @Override
    public String toString() {
        return "dstUserId:" + StringMasker.maskId(mDstUserId)
                + "strategyType:" + mStrategyType + "strategy:" + mStrategy;
    }

}
