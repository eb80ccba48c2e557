/*
 * Request naming a switch type and a target user id, both sent as JSON along with the base request
 * fields.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class GetSwitchPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("switchType")
    private String mSwitchType;

    @Expose
    @SerializedName("dstUserId")
    private String mDstUserId;

    public String getDstUserId() {
        return mDstUserId;
    }

    public String getSwitchType() {
        return mSwitchType;
    }

    public void setDstUserId(String dstUserId) {
        this.mDstUserId = dstUserId;
    }

    public void setSwitchType(String switchType) {
        this.mSwitchType = switchType;
    }

    /**
     * Prints the switch type in full and the target user id only after StringMasker.maskId, and
     * leaves out the inherited fields.
     */
    @Override
    public String toString() {
        return "switchType:"+mSwitchType+"dstUserId:"+StringMasker.maskId(mDstUserId);
    }
}
