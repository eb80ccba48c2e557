/*
 * Request for bound student details that adds a relation flag, sent under "relationFlag", to the
 * base request fields. Its toString prints only that flag and omits the app id that the base would
 * show.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBindStudentInfoPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("relationFlag")
    private String mRelationFlag;

    public String getRelationFlag() {
        return mRelationFlag;
    }

    public void setRelationFlag(String relationFlag) {
        this.mRelationFlag = relationFlag;
    }

    @Override
    public String toString() {
        return "relationFlag: " + mRelationFlag;
    }
}
