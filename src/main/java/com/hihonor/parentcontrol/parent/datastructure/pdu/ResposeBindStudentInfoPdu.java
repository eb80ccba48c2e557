/*
 * Response listing the children bound to the account, parsed from the users JSON array into
 * StudentInfo entries on top of the base response fields. getStudentInfoList returns null when
 * that array was absent.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;

import java.util.List;

/**
 * 响应已绑定的孩子信息
 *
 */
public class ResposeBindStudentInfoPdu extends BaseResponsePdu {
    /**
     * 已绑定的孩子的信息
     */
    @Expose
    @SerializedName("users")
    private List<StudentInfo> mStudentInfoList;

    public List<StudentInfo> getStudentInfoList() {
        return mStudentInfoList;
    }

    public void setStudentInfoList(List<StudentInfo> studentInfoList) {
        this.mStudentInfoList = studentInfoList;
    }
}
