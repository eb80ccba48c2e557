/*
 * Statistics query request carrying a target user, begin and end times as strings, a "|"-joined
 * dimension list and an integer granularity, all written by Gson on top of the base request
 * fields. StatReqPduBuilder fills the dimension, the granularity and the time range; the target
 * user is set directly. toDataMaskString adds all these fields to the base masked form, while
 * toString adds the target, dimension and granularity but not the times. Both mask the target user
 * ID.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * 问询统计数据的请求
 *
 */
public class StatisticsRequestPdu extends BaseRequestPdu {

    /**
     * Begin and end times are strings; StatReqPduBuilder writes them with String.valueOf of a
     * long.
     */
    @Expose
    @SerializedName("beginTime")
    private String mBeginTime;

    @Expose
    @SerializedName("dstUserId")
    private String mDstUserId;

    @Expose
    @SerializedName("endTime")
    private String mEndTime;

    @Expose
    @SerializedName("dimension")
    private String mDimension;

    /**
     * Stays 0 until a granularity is set, because it is a primitive int with no initializer;
     * StatReqPduBuilder sets it to 1 or 7.
     */
    @Expose
    @SerializedName("granularity")
    private int mGranularity;


    public String getBeginTime() {
        return mBeginTime;
    }

    public String getDimension() {
        return mDimension;
    }

    public String getDstUserId() {
        return mDstUserId;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getGranularity() {
        return mGranularity;
    }


    public void setBeginTime(String beginTime) {
        mBeginTime = beginTime;
    }

    public void setDimension(String dimension) {
        mDimension = dimension;
    }

    public void setDstUserId(String dstUserId) {
        mDstUserId = dstUserId;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    @Override
    public String toDataMaskString() {
        return super.toDataMaskString() + "，"
                + "beginTime:" + mBeginTime
                + "," + "endTime:" + mEndTime
                + ", " + "dimension:" + mDimension
                + ", " + "granularity:" + mGranularity
                + "," + "DstUserId:" + StringMasker.maskId(mDstUserId);
    }

    @Override
    public String toString() {
        return super.toString()
                + ", " + "dstUserId:" + StringMasker.maskId(mDstUserId)
                + ", " + "dimension:" + mDimension
                + ", " + "granularity:" + mGranularity;
    }

}
