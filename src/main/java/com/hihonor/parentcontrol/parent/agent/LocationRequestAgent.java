/*
 * Asks the location share host about a bound student's location on behalf of the signed-in parent.
 * Both methods build the same BindStudentPdu with scene "location" and the student id, but post to
 * different endpoints. requestGetLocation returns the parsed GetLocationResponsePdu, while
 * requestMembersLocation returns only the resultCode and reports failures. Both signal a null id
 * with code 5 and a missing account with code 6: the first carries the code inside a response PDU,
 * the second returns it as an int.
 */
package com.hihonor.parentcontrol.parent.agent;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BaseResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BindStudentPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GetLocationResponsePdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.report.RadarReporter;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;

import java.util.LinkedHashMap;

public class LocationRequestAgent {
    /**
     * Request specified location info
     *
     * @param relatedUserId 对应需要共享位置的用户ID
     * @return 位置信息响应，失败时可能为null
     */
    public GetLocationResponsePdu requestGetLocation(String relatedUserId, String traceId) {
        // A null id yields a response object built with code 5 instead of null, and a missing
        // account one built with code 6. Null is returned only when GsonUtil.fromJson gives null.
        if (relatedUserId == null) {
            Logger2.warn("LocationRequestAgent",
                    "requestMembersLocation -> usrId is null.");
            return new GetLocationResponsePdu(5);
        }

        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            Logger2.warn("LocationRequestAgent",
                    "requestMembersLocation -> accountInfo is null.");
            return new GetLocationResponsePdu(6);
        }

        // Same PDU type and fields as in requestMembersLocation; only the endpoint and the
        // handling of the reply differ.
        BindStudentPdu bindStudentPdu = new BindStudentPdu();
        bindStudentPdu.initData(accountInfo);
        bindStudentPdu.setTraceId(traceId);
        bindStudentPdu.setScene("location");
        bindStudentPdu.setStudentId(relatedUserId);

        Logger2.debug("LocationRequestAgent", "requestGetLocation -> bindStudentPdu: ");
        String jsonString = GsonUtil.toJson(bindStudentPdu);
        String response =
                HttpsUtils.post(UrlConfig.getLocationShareHost()
                        + "getLocationInfo.do",
                        jsonString, bindStudentPdu.getHeader());

        // The resultCode is logged but not checked, so a non-null PDU may still hold a failure
        // code.
        GetLocationResponsePdu getLocationInfoResponsePdu =
        GsonUtil.fromJson(response, GetLocationResponsePdu.class);

        if (getLocationInfoResponsePdu != null) {
            Logger2.info("LocationRequestAgent", "requestGetLocation -> response traceId:"
                    + getLocationInfoResponsePdu.getTraceId() + "resultCode:"
                    + getLocationInfoResponsePdu.getResultCode());
        }
        return getLocationInfoResponsePdu;
    }

    /**
     * 操作位置信息
     *
     * @param relatedUserId 对应需要查看定位的用户ID
     * @param traceId the request ID
     * @return return the result, 0:success; other:failed
     */
    public int requestMembersLocation(String relatedUserId, String traceId) {
        if (relatedUserId == null) {
            Logger2.warn("LocationRequestAgent", "requestMembersLocation -> usrId is null.");
            return 5;
        }
        // The account is read per call into a local variable and is not kept between calls.
        AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();
        if (account == null) {
            Logger2.warn("LocationRequestAgent", "requestMembersLocation -> accountInfo is null.");
            return 6;
        }

        BindStudentPdu bindStudentPdu = new BindStudentPdu();
        bindStudentPdu.initData(account);
        bindStudentPdu.setTraceId(traceId);
        bindStudentPdu.setScene("location");
        bindStudentPdu.setStudentId(relatedUserId);
        String jsonString = GsonUtil.toJson(bindStudentPdu);
        String response =
                HttpsUtils.post(UrlConfig.getLocationShareHost()
                                + "getStudenLocationInfo.do",
                        jsonString, bindStudentPdu.getHeader());

        // 1 remains when the reply is null or unparsable, and that case is neither logged as a
        // failure nor reported.
        int resultCode = 1;
        BaseResponsePdu baseRspPdu = GsonUtil.fromJson(response, BaseResponsePdu.class);
        if (baseRspPdu != null) {
            resultCode = baseRspPdu.getResultCode();
            Logger2.info("LocationRequestAgent", "requestMembersLocation -> response traceId:"
                + baseRspPdu.getTraceId() + "resultCode:" + resultCode);

            // A parsed non-zero code triggers two reports: a RadarReporter failure, and a map
            // event whose resultCode entry is the constant string "2". The server code itself is
            // written only to the log.
            if (resultCode != 0) {
                RadarReporter.reportFailure("Network is failed",
                        "request location url disconnected!");
                LinkedHashMap<String, String> params = ReporterUtils.newParams();
                params.put("resultCode", String.valueOf(2));
                ReporterUtils.reportMap(800001151, params);
                Logger2.warn("LocationRequestAgent",
                        "requestMembersLocation ->> operation failed. error: " + resultCode);
            }
        }
        return resultCode;
    }

}
