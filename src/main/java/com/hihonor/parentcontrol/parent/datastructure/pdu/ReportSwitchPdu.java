/*
 * Request that reports one switch setting, sent as the JSON fields switchType and option on top of
 * the base request fields. Both fields start null and are filled through the setters.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 上报开关信息的请求
 *
 */
public class ReportSwitchPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("option")
    private String mOption;

    @Expose
    @SerializedName("switchType")
    private String mSwitchType;


    public String getOption() {
        return mOption;
    }

    public String getSwitchType() {
        return mSwitchType;
    }

    public void setOption(String option) {
        mOption = option;
    }

    public void setSwitchType(String switchType) {
        mSwitchType = switchType;
    }

    @Override
    public String toString() {
        // Only the two switch fields appear in this text; the base request fields are left out.
        return "switchType:" + mSwitchType + "option:" + mOption;
    }
}
