/*
 * Sends the parent account's binding requests to the location share host as JSON over HTTPS:
 * device token registration, bind, unbind, unbind replies, member lookup and QR code lookup. Every
 * public method reads the current account from AccountLoginClient and stores it in the shared
 * account field. It then fills a request PDU from that account and the call's arguments, posts it,
 * and handles the reply. Methods returning int go through parseNormalResp, which also tells the
 * BadCodeListener about a 401. Methods returning a PDU hand back the Gson-parsed reply, or null,
 * and skip that check.
 */
package com.hihonor.parentcontrol.parent.agent;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BindStudentPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GetBindStudentInfoPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GetStdudentUsrIdPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.RegisterRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.ReplyUnbindPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.ReposeUserIdInfoPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.ResposeBindStudentInfoPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.report.RadarReporter;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request reads the current account again into account. Int results: 0 success, 2 null token,
 * 5 null user id, 6 no account, 3 empty or unparsable response. Any other value is the server
 * resultCode.
 */
public class BindRequestAgent {
    /**
     * Shared by all request methods: each one overwrites it with a fresh read before building its
     * PDU, so after a call it holds the account that call used.
     */
    private AccountInfo account = null;
    /**
     * When null, checkIfBadCode only logs and no one is notified.
     */
    private BadCodeListener listener;

    /**
     * Called from parseNormalResp for every parsed resultCode, and only 401 reaches the listener.
     * For example, a server 401 calls onBadCode(401), while 0 or 5 are just logged.
     */
    private void checkIfBadCode(int resultCode) {
        Logger2.debug("BindRequestAgent", "checkIfBadCode code=" + resultCode);
        if (resultCode == 401
                && listener != null) {
            listener.onBadCode(resultCode);
        }
    }

    /**
     * Returns 3 for a null, empty or unparsable body. traceId is optional and only logged.
     * resultCode is read from the JSON and passed to checkIfBadCode before it is returned.
     */
    private int parseNormalResp(String response) {
        if (TextUtils.isEmpty(response)) {
            Logger2.error("BindRequestAgent", "parseNormalResp response is null");
            return 3;
        }
        // Starts at 0, but every path below overwrites it: with the parsed code on success, or
        // with 3 in the catch.
        int resultCode = 0;
        String traceId = "";
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("traceId")) {
                traceId = json.getString("traceId");
            }
            // For a body such as {"resultCode":401}, the listener is told inside checkIfBadCode
            // before this method returns 401 to the request method.
            resultCode = json.getInt("resultCode");
            checkIfBadCode(resultCode);
            Logger2.info("BindRequestAgent", "parseNormalResp -> traceId:" + traceId
                + "response resultCode:" + resultCode);
        } catch (JSONException e) {
            Logger2.error("BindRequestAgent", "parseNormalResp -> traceId:" + traceId
                + " get exception");
            // A body that is not JSON or has no resultCode is no answer, like an empty one.
            resultCode = 3;
        }

        return resultCode;
    }

    /**
     * 注册消息令牌
     *
     * @param deviceToken 消息令牌
     * @param traceId     请求标识
     * @return 返回结果，0：success;  other:failed
     */
    public int registerToken(String deviceToken, final String traceId) {
        // The token is checked before the account lookup, so a null token returns 2 even when no
        // account is signed in.
        if (deviceToken == null) {
            return 2;
        }

        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            return 6;
        }

        RegisterRequestPdu registerRequestPdu = new RegisterRequestPdu();
        registerRequestPdu.initData(account);
        registerRequestPdu.setTraceId(traceId);
        registerRequestPdu.setDeviceToken(deviceToken);

        // The masked form of the PDU is what gets logged, not the raw request.
        Logger2.debug("BindRequestAgent", "registerToken -> RegisterRequestPdu:"
            + registerRequestPdu.toDataMaskString());

        // The header passed to the post comes from the same PDU that is serialized as the body.
        String jsonString = GsonUtil.toJson(registerRequestPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "registDeviceToken.do", jsonString, registerRequestPdu.getHeader());

        int resultCode = parseNormalResp(response);
        // Any non-zero code is reported to RadarReporter as a login failure and logged, including
        // 3 for no usable reply and a server 401.
        if (resultCode != 0) {
            RadarReporter.reportFailure("login is failed",
                    "parent login don't return RSP_SUCCESS");
            Logger2.warn("BindRequestAgent", "registerToken ->> operation failed. error: "
                    + resultCode);
        }
        return resultCode;
    }

    /**
     * 回复解绑申请
     *
     * @param relatedUserId 对应需要解邦的用户ID
     * @param accept        是否同意
     * @return 返回结果，0：success;  other:failed
     */
    public int requestUnbindAccount(String relatedUserId, int accept, String traceId) {
        // Only null is rejected here, before the account is read; an empty id is still sent.
        if (relatedUserId == null) {
            return 5;
        }
        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            return 6;
        }

        ReplyUnbindPdu replyUnbindPdu = new ReplyUnbindPdu();
        replyUnbindPdu.initData(account);
        replyUnbindPdu.setTraceId(traceId);
        replyUnbindPdu.setScene("bind");
        // accept is forwarded unchanged as isAgree, and no range check is made on it here.
        replyUnbindPdu.setIsAgree(accept);
        replyUnbindPdu.setStudentId(relatedUserId);
        String jsonString = GsonUtil.toJson(replyUnbindPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "replyUnbindRequest.do", jsonString, replyUnbindPdu.getHeader());

        // Failures are only logged, not sent to RadarReporter as in registerToken and
        // requestBindStudent.
        int resultCode = parseNormalResp(response);
        if (resultCode != 0) {
            Logger2.warn("BindRequestAgent", "requestUnbindAccount ->> operation failed."
                    + " error: " + resultCode);
        }
        return resultCode;
    }

    /**
     * Request binding a student
     * @param relatedUserId user ID of the student
     * @return return the result, 0:success; other:failed
     */
    public int requestBindStudent(String relatedUserId, String accountDevId, String traceId) {
        if (relatedUserId == null) {
            return 5;
        }
        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            return 6;
        }

        BindStudentPdu bindStudentPdu = new BindStudentPdu();
        bindStudentPdu.initData(account);
        bindStudentPdu.setTraceId(traceId);
        bindStudentPdu.setScene("bind");
        bindStudentPdu.setStudentId(relatedUserId);
        // accountDevId is optional: null or empty leaves the virtual device id unset on the PDU.
        if (!TextUtils.isEmpty(accountDevId)) {
            bindStudentPdu.setStudentVirtualDevId(accountDevId);
        }

        String jsonString = GsonUtil.toJson(bindStudentPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "bindParentStudentRelation.do", jsonString, bindStudentPdu.getHeader());

        // Non-zero codes are reported to RadarReporter as a network failure, whether the cause was
        // no usable reply (3) or a code from the server.
        int resultCode = parseNormalResp(response);
        if (resultCode != 0) {
            RadarReporter.reportFailure("Network is failed",
                    "request location url disconnected!");
            Logger2.warn("BindRequestAgent", "requestMembersLocation ->> operation failed."
                    + " error: " + resultCode);
        }
        return resultCode;
    }

    /**
     * 查询绑定成员信息
     *
     * @return 绑定成员信息，失败返回null
     */
    public ResposeBindStudentInfoPdu requestMembers(String traceId) {
        // Unlike the int-returning methods, a missing account gives null rather than 6, so callers
        // cannot tell it apart from an unparsable reply.
        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            Logger2.error("BindRequestAgent", "requestMembers -> mAccount null.");
            return null;
        }

        GetBindStudentInfoPdu getBindStudentInfoPdu = new GetBindStudentInfoPdu();
        getBindStudentInfoPdu.initData(account);
        getBindStudentInfoPdu.setTraceId(traceId);
        getBindStudentInfoPdu.setScene("bind");
        getBindStudentInfoPdu.setRelationFlag("2");
        String jsonString = GsonUtil.toJson(getBindStudentInfoPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "getBindStudentInfo.do", jsonString, getBindStudentInfoPdu.getHeader());
        Logger2.info("BindRequestAgent", "response:");

        // The reply's resultCode is not checked here and not passed to checkIfBadCode, so a 401
        // from this endpoint does not reach the listener. Callers must read the code from the
        // returned PDU.
        ResposeBindStudentInfoPdu bindStudentInfoPdu =
            GsonUtil.fromJson(response, ResposeBindStudentInfoPdu.class);

        if (bindStudentInfoPdu != null) {
            Logger2.info("BindRequestAgent", "requestMembers -> response traceId:,result:");
        }

        return bindStudentInfoPdu;
    }

    /**
     * use qrCode accquire userId
     *
     * @param encryptedUsrId the encrypted qr code
     * @return 返回用户ID信息
     */
    public ReposeUserIdInfoPdu requestStudentUsrId(String encryptedUsrId, String traceId) {
        // Both guards return null, the same value as an unparsable reply. The encrypted QR code is
        // forwarded as received, with no local decoding.
        if (encryptedUsrId == null) {
            Logger2.warn("BindRequestAgent", "encryptedUsrID is null");
            return null;
        }
        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            Logger2.warn("BindRequestAgent", "mAccount is null");
            return null;
        }

        GetStdudentUsrIdPdu getStdudentUsrIdPdu = new GetStdudentUsrIdPdu();
        getStdudentUsrIdPdu.initData(account);
        getStdudentUsrIdPdu.setTraceId(traceId);
        getStdudentUsrIdPdu.setScene("qrCode");
        getStdudentUsrIdPdu.setEncryptedQrCode(encryptedUsrId);
        String jsonString = GsonUtil.toJson(getStdudentUsrIdPdu);

        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "chkQrCode.do", jsonString, getStdudentUsrIdPdu.getHeader());
        // As in requestMembers, the resultCode is only logged, so a non-null PDU may still carry a
        // failure code.
        ReposeUserIdInfoPdu reposeUserIdInfoPdu =
            GsonUtil.fromJson(response, ReposeUserIdInfoPdu.class);
        if (reposeUserIdInfoPdu != null) {
            Logger2.info("BindRequestAgent", "requestStudentUsrID -> response traceId:"
                + reposeUserIdInfoPdu.getTraceId() + "resultCode:"
                + reposeUserIdInfoPdu.getResultCode());
        }
        return reposeUserIdInfoPdu;
    }

    /**
     * sending unbind request
     *
     * @param relatedUserId the user Id needed to unbinding
     * @return 返回结果，0：success;  other:failed
     */
    public int requestStudentUnbind(String relatedUserId, String traceId) {
        if (relatedUserId == null) {
            return 5;
        }
        account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            return 6;
        }

        // Reuses the bind PDU with scene "bind", so only the endpoint differs from
        // requestBindStudent. No virtual device id is sent.
        BindStudentPdu unBindStudentPdu = new BindStudentPdu();
        unBindStudentPdu.initData(account);
        unBindStudentPdu.setTraceId(traceId);
        unBindStudentPdu.setScene("bind");
        unBindStudentPdu.setStudentId(relatedUserId);
        String jsonString = GsonUtil.toJson(unBindStudentPdu);
        String response = HttpsUtils.post(UrlConfig.getLocationShareHost()
                + "unbindParentStudentRelation.do", jsonString, unBindStudentPdu.getHeader());

        // Failures are logged only, with no RadarReporter report.
        int resultCode = parseNormalResp(response);
        if (resultCode != 0) {
            Logger2.warn("BindRequestAgent", "requestUnbindAccount ->> operation failed."
                    + " error: " + resultCode);
        }
        return resultCode;
    }

    /**
     * Implemented by callers that react to a 401 result from any int-returning request. onBadCode
     * runs synchronously on the thread that made the request, before that request returns.
     */
    public interface BadCodeListener {
        void onBadCode(int code);
    }
}
