/*
 * Exchanges messages with a bound student through the message dispatch host. getStudentMessage
 * queries messages relative to a local message id and returns the parsed reply PDU.
 * sendDataToStudent wraps a DispatchedMessage in a MessageDispatchingPdu and returns the server
 * resultCode. Each call checks its inputs first, then the signed-in account, before posting.
 */
package com.hihonor.parentcontrol.parent.agent;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.datastructure.DispatchedMessage;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BaseResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.MessageDispatchingPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.MessageQueryPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.QueryMessageRspPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;

public class MessageDispatchAgent {
    /**
     * 查询子女端消息
     *
     * @param usrId the relation userid
     * @return 查询消息的响应，失败时可能为null
     */
    public QueryMessageRspPdu getStudentMessage(String usrId, int localMessageId) {
        // Input and account failures come back as QueryMessageRspPdu objects built with 5 or 6.
        // Null is returned only when GsonUtil.fromJson gives null.
        if (usrId == null) {
            Logger2.error("MessageDispatchAgent", "getStudentMessage -> usrId is null.");
            return new QueryMessageRspPdu(5);
        }

        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            Logger2.warn("MessageDispatchAgent", "getStudentMessage -> accountInfo is null.");
            return new QueryMessageRspPdu(6);
        }

        MessageQueryPdu messageQueryPdu = new MessageQueryPdu();
        messageQueryPdu.initData(AccountLoginClient.getInstance().getAccountInfo());
        messageQueryPdu.setStudentId(usrId);
        // localMessageId is passed through unchanged, and no traceId is set on this PDU, unlike in
        // sendDataToStudent.
        messageQueryPdu.setLocalMessageId(localMessageId);
        String jsonString = GsonUtil.toJson(messageQueryPdu);
        String response =
                HttpsUtils.post(UrlConfig.getMessageDispatchHost()
                        + "queryMessage.do",
                        jsonString, messageQueryPdu.getHeader());

        QueryMessageRspPdu queryMessageRspPdu =
                GsonUtil.fromJson(response, QueryMessageRspPdu.class);

        // resultCode is logged at debug level only, so callers must check it on the returned PDU.
        if (queryMessageRspPdu != null) {
            int resultCode = queryMessageRspPdu.getResultCode();
            Logger2.debug("MessageDispatchAgent", "getStudentMessage -> response traceId:"
                    + queryMessageRspPdu.getTraceId() + "resultCode:" + resultCode);
        }
        return queryMessageRspPdu;
    }

    /**
     * 下发消息给子女端
     *
     * @param relatedUserId 对应下发数据的用户ID
     * @param messageData   下发的消息
     * @return 返回结果
     */
    public int sendDataToStudent(String relatedUserId, String traceId,
                                 DispatchedMessage messageData) {
        // Checks run in order: a null user id gives 5, then a null message gives 3, then a missing
        // account gives 6. A call with both inputs null therefore returns 5.
        if (relatedUserId == null) {
            Logger2.error("MessageDispatchAgent", "sendDataToStudent -> usrId is null.");
            return 5;
        }
        if (messageData == null) {
            Logger2.error("MessageDispatchAgent", "sendDataToStudent -> message data is null.");
            return 3;
        }


        if (AccountLoginClient.getInstance().getAccountInfo() == null) {
            Logger2.warn("MessageDispatchAgent", "sendDataToStudent -> accountInfo is null.");
            return 6;
        }

        MessageDispatchingPdu messageDispatchingPdu = new MessageDispatchingPdu();
        messageDispatchingPdu.initData(AccountLoginClient.getInstance().getAccountInfo());
        messageDispatchingPdu.setStudentId(relatedUserId);
        // The message is turned into JSON text here, and that text is what the PDU carries; the
        // outer toJson below then serializes the PDU around it.
        messageDispatchingPdu.setMessage(GsonUtil.toJson(messageData));
        messageDispatchingPdu.setTraceId(traceId);

        String jsonString = GsonUtil.toJson(messageDispatchingPdu);
        String response = HttpsUtils.post(UrlConfig.getMessageDispatchHost()
                + "sendMessage.do", jsonString, messageDispatchingPdu.getHeader());

        // 1 is returned when the reply is missing or cannot be parsed; otherwise the server code
        // is returned, possibly 0.
        int resultCode = 1;
        BaseResponsePdu baseRspPdu = GsonUtil.fromJson(response, BaseResponsePdu.class);
        if (baseRspPdu != null) {
            resultCode = baseRspPdu.getResultCode();
            Logger2.debug("MessageDispatchAgent", "sendDataToStudent -> response traceId:"
                    + baseRspPdu.getTraceId() + "resultCode:" + resultCode);
        }
        return resultCode;
    }
}
