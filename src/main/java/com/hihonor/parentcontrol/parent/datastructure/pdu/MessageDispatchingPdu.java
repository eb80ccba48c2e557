/*
 * Request carrying a message string and a student id, in addition to the base request fields.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class MessageDispatchingPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("studentId")
    private String studentId;

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Masks the student id with StringMasker.maskString rather than maskId, and prints the message
     * text in full.
     */
    @Override
    public String toString() {
        return "SendToChildMessagePdu{" +
                "studentId='" + StringMasker.maskString(studentId) + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
