/*
 * Sends one push message from the signed-in parent to another user through the location share
 * host's common push endpoint, and returns the server's resultCode. Before the message is wrapped
 * in a PushRequestPdu, its sender fields are filled from the current account.
 */
package com.hihonor.parentcontrol.parent.agent;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BaseResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PushRequestPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;

public class CommonPushAgent {
    /**
     * 公共推送
     *
     * @return 返回结果，0：success;  other:failed
     */
    public int sendCommonPush(PushMessageInfo messageInfo, String traceId) {
        // A null message returns 3 before the account is read, and a missing account then returns
        // 6.
        if (messageInfo == null) {
            Logger2.error("CommonPushAgent", "sendCommonPush -> para null.");
            return 3;
        }
        AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();

        if (account == null) {
            Logger2.error("CommonPushAgent", "sendCommonPush -> account null.");
            return 6;
        }

        PushRequestPdu pushRequestPdu = new PushRequestPdu("parent",
                messageInfo.getToUserId());
        pushRequestPdu.initData(account);

        // These setters change the caller's messageInfo object itself, so after the call it
        // carries the sender's user id, user name and nick name.
        messageInfo.setFromUserId(account.getUserId());
        messageInfo.setFromUserName(account.getUserName());
        messageInfo.setFromNickName(account.getNickName());
        pushRequestPdu.setMessage(messageInfo);
        pushRequestPdu.setTraceId(traceId);
        String jsonString = GsonUtil.toJson(pushRequestPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "commonPushService.do", jsonString, pushRequestPdu.getHeader());

        BaseResponsePdu baseRspPdu = GsonUtil.fromJson(response, BaseResponsePdu.class);
        // 1 means no usable reply: it stays when Gson yields no object. Any parsed PDU replaces it
        // with the server code, which may be 0.
        int resultCode = 1;
        if (baseRspPdu != null) {
            Logger2.info("CommonPushAgent", "sendCommonPush -> response traceId:"
                + baseRspPdu.getTraceId() + ",resultCode:" + baseRspPdu.getResultCode());
            resultCode = baseRspPdu.getResultCode();
        }
        return resultCode;
    }
}
