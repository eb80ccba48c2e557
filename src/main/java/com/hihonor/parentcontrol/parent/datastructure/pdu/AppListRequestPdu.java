/*
 * Request for a page of a target user's app list, adding a target user id, page start position,
 * page size and sort field to the account data and app id of BaseRequestPdu. buildDefaultPdu fills
 * the three paging fields with first-page defaults, and the target id is set separately through
 * its setter.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class AppListRequestPdu extends BaseRequestPdu {
    @Expose @SerializedName("dstUserId")
    private String mDstUserId;

    /**
     * Until buildDefaultPdu or the setters run, limit and position hold the int default 0 and
     * order holds null.
     */
    @Expose @SerializedName("limit")
    private int mLimit;

    @Expose @SerializedName("order")
    private String mOrder;

    @Expose @SerializedName("position")
    private int mPosition;

    /**
     * 构建默认包体
     */
    public void buildDefaultPdu() {
        // 分页查询使用的起始下标，第一页传0
        mPosition = 0;
        // 分页查询每页记录数
        mLimit = 1000;
        // 排序字段，不设置，传空
        mOrder = "";
    }

    public String getDstUserId() {
        return mDstUserId;
    }

    public int getLimit() {
        return mLimit;
    }

    public String getOrder() {
        return mOrder;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setDstUserId(String dstUserId) {
        this.mDstUserId = dstUserId;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    public void setOrder(String order) {
        this.mOrder = order;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Appends the four fields declared here to the inherited masked text, passing the target user
     * id through StringMasker.maskId so the raw id is not printed. toString builds the same suffix
     * on top of the base toString.
     */
    @Override
    public String toDataMaskString() {
        return super.toDataMaskString() + ", dstUserId:" + StringMasker.maskId(mDstUserId)
            + ", position:" + mPosition + ", limit:" + mLimit + ", order:" + mOrder;
    }

    @Override
    public String toString() {
        return super.toString() + ", dstUserId:" + StringMasker.maskId(mDstUserId)
                + ", position:" + mPosition + ", limit:" + mLimit + ", order:" + mOrder;
    }
}
