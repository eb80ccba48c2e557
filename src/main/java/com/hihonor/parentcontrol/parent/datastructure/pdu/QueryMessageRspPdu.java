/*
 * Response to a message list query: Gson parses the messageList JSON array into message entries on
 * top of the base response fields.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;

import java.util.List;

/**
 * get message list response pdu
 *
 */
public class QueryMessageRspPdu extends BaseResponsePdu {
    @Expose
    @SerializedName("messageList")
    private List<MessageInfo> messageInfoList;

    /**
     * Builds a response from a result code alone, leaving the message list null.
     */
    public QueryMessageRspPdu(final int resultCode) {
        setResultCode(resultCode);
    }

    public List<MessageInfo> getMessageInfoList() {
        return messageInfoList;
    }
}
