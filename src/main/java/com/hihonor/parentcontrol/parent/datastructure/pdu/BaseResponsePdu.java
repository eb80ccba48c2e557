/*
 * Base for parsed responses, holding the result code and trace id that Gson reads from
 * "resultCode" and "traceId".
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponsePdu {
    @Expose
    @SerializedName("traceId")
    private String mTraceId;

    @Expose
    @SerializedName("resultCode")
    private int mResultCode;

    public int getResultCode() {
        return mResultCode;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * Unlike toString, this includes the trace id. A missing result code reads as 0 and a missing
     * trace id as null.
     */
    public String toDataMaskString() {
        return "resultCode: " + mResultCode + ",traceId: " + mTraceId;
    }

    @Override
    public String toString() {
        return "resultCode: " + mResultCode;
    }
}
