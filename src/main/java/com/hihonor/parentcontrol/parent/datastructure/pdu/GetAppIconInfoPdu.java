package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request for the icon of one app package (queryIcon.do).
 */
public class GetAppIconInfoPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("packageName")
    private String mPackageName;

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
