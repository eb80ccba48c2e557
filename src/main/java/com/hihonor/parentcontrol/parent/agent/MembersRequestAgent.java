/*
 * Two blocking requests to the location-share host about family members: one for a member's
 * installed apps and one for usage statistics. Each method takes a request PDU built by the caller
 * and stamps it with the logged-in account and the remoteControl scene. It then serialises the PDU
 * with Gson, posts it with the PDU's headers and parses the body into the matching response PDU.
 * Neither method retries, and the result code is only logged.
 */
package com.hihonor.parentcontrol.parent.agent;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsResponsePdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;

public class MembersRequestAgent {
    public AppListResponsePdu requestAppList(AppListRequestPdu request) {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        // Returns null without sending when no account is logged in or the request is null;
        // otherwise the setters below change the caller's request object in place.
        if (accountInfo == null || request == null) {
            return null;
        }
        request.initData(accountInfo);
        request.setScene("remoteControl");
        // Serialisation must come after initData and setScene so the JSON carries the account data
        // and the scene.
        String jsonString = GsonUtil.toJson(request);
        Logger2.debug("StatisticsRequestAgent", "requestMembersAppList -> AppListRequestPdu is:" + request.toDataMaskString());
        String URL = UrlConfig.getLocationShareHost() + "queryAppInstalledList.do";
        String info = HttpsUtils.post(URL, jsonString, request.getHeader());
        Logger2.debug("StatisticsRequestAgent", "requestMembersAppList -> response is:");

        AppListResponsePdu response = GsonUtil.fromJson(info, AppListResponsePdu.class);
        if (response != null) {
            Logger2.info("StatisticsRequestAgent", "requestMembersAppList -> response traceId:" + response.getTraceId()
                    + "resultCode:" + response.getResultCode());
        }

        return response;
    }

    public StatisticsResponsePdu requestStatistics(StatisticsRequestPdu request) {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        // Same guard as requestAppList, but this path also logs an error before returning null.
        if (accountInfo == null || request == null) {
            Logger2.error("StatisticsRequestAgent", "requestMembersStatistics -> accountInfo or pdu null");
            return null;
        }
        request.initData(accountInfo);
        request.setScene("remoteControl");

        Logger2.debug("StatisticsRequestAgent", "requestMembersStatistics -> StatisticsRequestPdu is:" + request.toDataMaskString());
        String jsonString = GsonUtil.toJson(request);

        String URL = UrlConfig.getLocationShareHost() + "queryStatisticsInfo.do";
        String info = HttpsUtils.post(URL, jsonString, request.getHeader());
        Logger2.debug("StatisticsRequestAgent", "requestMembersStatistics -> response is:");
        // The result is null-checked only for logging; a null result reaches the caller unchanged.
        StatisticsResponsePdu response = GsonUtil.fromJson(info, StatisticsResponsePdu.class);

        if (response != null) {
            Logger2.info("StatisticsRequestAgent", "requestMembersStatistics -> response traceId:" + response.getTraceId()
                    + "resultCode:" + response.getResultCode());
        }

        return response;
    }
}
