/*
 * Request body for a common push aimed at one user, written by Gson from the message, role and
 * toUserId fields. The constructor fixes the role and the target and marks the base request's
 * scene as "commonPush". The message is attached afterwards with setMessage and stays null until
 * then.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;

/**
 * Push请求包
 *
 */
public class PushRequestPdu extends BaseRequestPdu {
    /**
     * 公共推送消息
     */
    @Expose
    @SerializedName("message")
    private PushMessageInfo mMessage;

    /**
     * 角色
     */
    @Expose
    @SerializedName("role")
    private String mRole;

    /**
     * 公共推送目标用户ID
     */
    @Expose
    @SerializedName("toUserId")
    private String mToUserId;

    /**
     * The scene is set here, so every instance built through this constructor is already marked as
     * a common push. setRole and setToUserId can later overwrite the two constructor values.
     */
    public PushRequestPdu(final String role, final String toUserId) {
        mRole = role;
        mToUserId = toUserId;
        setScene("commonPush");
    }

    public PushMessageInfo getMessage() {
        return mMessage;
    }

    public String getRole() {
        return mRole;
    }

    public String getToUserId() {
        return mToUserId;
    }

    public void setMessage(final PushMessageInfo message) {
        mMessage = message;
    }

    public void setRole(final String role) {
        mRole = role;
    }

    public void setToUserId(final String toUserId) {
        mToUserId = toUserId;
    }
}
