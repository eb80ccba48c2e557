/*
 * Request to bind a student, adding the student id and the student's virtual device id to the
 * account data and app id provided by BaseRequestPdu.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class BindStudentPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("studentId")
    private String mStudentId;

    @Expose
    @SerializedName("studentVirtualDevId")
    private String mStudentVirtualDevId;

    public String getStudentId() {
        return mStudentId;
    }

    public String getStudentVirtualDevId() {
        return mStudentVirtualDevId;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    public void setStudentVirtualDevId(String virtualDevId) {
        this.mStudentVirtualDevId = virtualDevId;
    }


    /**
     * Adds both ids to the inherited masked text. The student id goes through StringMasker.maskId,
     * while the virtual device id is appended as is. toString does the same without the inherited
     * part.
     */
    @Override
    public String toDataMaskString() {
        return super.toDataMaskString() + ",studentId:" + StringMasker.maskId(mStudentId)
            + ",virtualDevId:" + mStudentVirtualDevId;
    }

    @Override
    public String toString() {
        return "studentId: " + StringMasker.maskId(mStudentId) + ",studentVirtualDevId:"
                + mStudentVirtualDevId;
    }
}
