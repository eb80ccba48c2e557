/*
 * Request with a student id and an int message id; the message id is kept in localMessageId but
 * written under the JSON key "messageId". If setLocalMessageId is never called, the int default 0
 * is sent. No toString override exists here.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageQueryPdu extends BaseRequestPdu {

    @Expose
    @SerializedName("studentId")
    private String studentId;

    @Expose
    @SerializedName("messageId")
    private int localMessageId;

    public int getLocalMessageId() {
        return localMessageId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setLocalMessageId(int localMessageId) {
        this.localMessageId = localMessageId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
