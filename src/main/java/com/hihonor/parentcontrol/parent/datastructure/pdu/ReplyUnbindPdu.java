/*
 * Reply to a device unbind request that adds an integer isAgree field to the fields inherited from
 * the student binding request.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 回复设备解绑的Pdu
 *
 */
public class ReplyUnbindPdu extends BindStudentPdu {

    /**
     * isAgree 是否同意
     */
    @Expose
    @SerializedName("isAgree")
    private int mIsAgree;

    public int getIsAgree() {
        return mIsAgree;
    }

    public void setIsAgree(int isAgree) {
        this.mIsAgree = isAgree;
    }

    @Override
    public String toString() {
        // Prints only isAgree and none of the inherited fields.
        return "isAgree: " + mIsAgree;
    }
}
