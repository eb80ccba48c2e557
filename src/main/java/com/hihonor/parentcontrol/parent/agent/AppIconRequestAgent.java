/*
 * Fetches icon information for one app package from the message dispatch host. It fills a
 * GetAppIconInfoPdu with the logged-in account, the trace id and the package name, then posts it
 * as JSON with the PDU's own headers. The reply body is parsed into an AppIconInfoRspPdu.
 */
package com.hihonor.parentcontrol.parent.agent;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppIconInfoRspPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GetAppIconInfoPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;

public class AppIconRequestAgent {
    public AppIconInfoRspPdu requestAppIcon(String packageName, String traceId) {
        // An empty or null package name returns null before any account lookup or network call.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Logger2.info("RequestAppIconAgent", " requestAppIcon :" + packageName);
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();

        GetAppIconInfoPdu pdu = new GetAppIconInfoPdu();
        pdu.initData(accountInfo);
        pdu.setTraceId(traceId);
        pdu.setPackageName(packageName);
        String jsonString = GsonUtil.toJson(pdu);

        String reqUrl = UrlConfig.getMessageDispatchHost() + "queryIcon.do";
        String responseBody = HttpsUtils.post(reqUrl, jsonString, pdu.getHeader());
        AppIconInfoRspPdu response = GsonUtil.fromJson(responseBody, AppIconInfoRspPdu.class);

        // The parsed response can be null, so callers must check it, as this logging step does.
        if (response != null) {
            Logger2.info("RequestAppIconAgent", "requestAppIcon -> response traceId:" + response.getTraceId()
                    + ",resultCode:" + response.getResultCode());
        }

        return response;
    }
}
