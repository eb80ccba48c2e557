/*
 * Response carrying one account's identity as parsed by Gson: user ID, user name, nickname,
 * portrait URL, a virtual device ID and a result description, on top of the base response fields.
 * Callers read the values through the getters, and the setters let code fill a response by hand.
 * toString gives a text form in which only some of the fields are masked.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * 账户ID信息
 *
 */
public class ReposeUserIdInfoPdu extends BaseResponsePdu {
    /**
     * 用户昵称
     */
    @Expose
    @SerializedName("nickName")
    private String mNickName;

    /**
     * 用户头像url
     */
    @Expose
    @SerializedName("portrait")
    private String mPortrait;

    /**
     * 结果描述
     */
    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * 用户ID
     */
    @Expose
    @SerializedName("userId")
    private String mUserId;

    /**
     * 用户名
     */
    @Expose
    @SerializedName("userName")
    private String mUserName;

    /**
     * 用户的虚拟化deviceId
     */
    @Expose
    @SerializedName("virtualDevId")
    private String mVirtualDevId;

    public String getNickName() {
        return mNickName;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getVirtualDevId() {
        return mVirtualDevId;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setPortrait(String portrait) {
        this.mPortrait = portrait;
    }

    public void setResultDesc(String resultDesc) {
        this.mResultDesc = resultDesc;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setVirtualDevId(String virtualDevId) {
        this.mVirtualDevId = virtualDevId;
    }

    @Override
    public String toString() {
        // Only the user ID (via maskId) and the user name (via maskName) pass through
        // StringMasker. Result description, nickname and portrait are printed unchanged, and
        // virtualDevId is not printed at all.
        return "userId: " + StringMasker.maskId(mUserId)
                + "," + "resultDesc:" + mResultDesc
                + "," + "nickName:" + mNickName
                + "," + "portrait:" + mPortrait
                + "," + "userName:" + StringMasker.maskName(mUserName);
    }
}
