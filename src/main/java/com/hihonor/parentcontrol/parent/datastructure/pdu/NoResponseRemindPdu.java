/*
 * Strategy message whose constructor sets the type to "noOperation", the JSON key under which its
 * NoResponseRemindInfo payload is written, so the type name differs from the class name. toString
 * wraps only the payload.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.NoResponseRemindInfo;

public class NoResponseRemindPdu extends StrategyPdu {
    @Expose
    @SerializedName("noOperation")
    private NoResponseRemindInfo mNoResponseRemindInfo;

    public NoResponseRemindPdu() {
        mStrategyType = "noOperation";
    }

    public NoResponseRemindInfo getNoResponseRemindInfo() {
        return mNoResponseRemindInfo;
    }

    public void setNoResponseRemindInfo(NoResponseRemindInfo noResponseRemindInfo) {
        mNoResponseRemindInfo = noResponseRemindInfo;
    }

    @Override
    public String toString() {
        return "NoResponseRemindPdu{ " +
               "noResponseRemindInfo=" + mNoResponseRemindInfo + "}";
    }
}
