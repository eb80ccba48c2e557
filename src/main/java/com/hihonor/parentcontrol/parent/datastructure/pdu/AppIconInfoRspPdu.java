/*
 * Response body for an app icon query. On top of the result code and trace id from
 * BaseResponsePdu, it carries a description string under "resultDesc" and an AppIconInfo object
 * under "appIcon".
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.AppIconInfo;

public class AppIconInfoRspPdu extends BaseResponsePdu {
    @Expose @SerializedName("resultDesc")
    private String mResultDesc;

    @Expose @SerializedName("appIcon")
    private AppIconInfo mAppIconInfo;

    public AppIconInfo getAppIconInfo() {
        return mAppIconInfo;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public void setAppIconInfo(AppIconInfo appIconInfo) {
        mAppIconInfo = appIconInfo;
    }

    public void setResultDesc(String resultDesc) {
        mResultDesc = resultDesc;
    }

    /**
     * Shows only the two fields declared here and leaves out the inherited result code and trace
     * id.
     */
    @Override
    public String toString() {
        return "AppIconInfoRspPdu{" +
                "mResultDesc='" + mResultDesc + '\'' +
                ", mAppIconInfo=" + mAppIconInfo +
                '}';
    }
}
