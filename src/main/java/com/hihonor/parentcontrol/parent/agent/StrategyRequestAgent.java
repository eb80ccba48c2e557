/*
 * Sends parental-control strategies to the location-share host and reads them back.
 * generateStrategy wraps sendGenerateStrategy: it posts a StrategyGeneratePdu, then pushes the
 * strategy type to the child device and posts the numeric result as a sticky event, whatever the
 * server answered. queryStrategy posts a StrategyQueryPdu and parses the reply into a
 * StrategyQueryRspPdu. Both requests refresh the accountInfo field from AccountLoginClient at the
 * start of each call. Local failures are reported as code 3 for bad input and code 6 for no
 * logged-in account.
 */
package com.hihonor.parentcontrol.parent.agent;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyGeneratePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyQueryPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyQueryRspPdu;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.CommonPushClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyRequestAgent {
    private static final String TAG = "StrategyRequestAgent";

    /**
     * Holds the account fetched by the most recent sendGenerateStrategy or queryStrategy call; it
     * stays null until one of them runs.
     */
    private AccountInfo accountInfo = null;

    /**
     * 解析http响应信息
     *
     * @param responseStr 服务器返回
     * @return 执行结果
     */
    private int parseResponse(String responseStr) {
        // An empty or null body yields 3, the same code used for bad input and for unparsable
        // JSON.
        if (TextUtils.isEmpty(responseStr)) {
            Logger2.error(TAG, "parseNormalResp response is null");
            return 3;
        }
        // If the body is not valid JSON or has no resultCode, getInt throws and the method returns
        // 3, as for an empty body.
        int resultCode = 0;
        String traceId = "";
        try {
            JSONObject reqResult = new JSONObject(responseStr);
            // traceId is optional and is only logged; a missing key leaves it empty. For example,
            // {"resultCode":5} returns 5 and logs an empty traceId, while
            // {"traceId":"t1","resultCode":0} returns 0.
            if (reqResult.has("traceId")) {
                traceId = reqResult.getString("traceId");
            }
            resultCode = reqResult.getInt("resultCode");
            Logger2.info(TAG, "parseNormalResp ->> response traceId:" + traceId
                    + ",resultCode:" + resultCode);

        } catch (JSONException e) {
            Logger2.error(TAG, "parseNormalResp ->> JSONException. traceId:" + traceId);
            resultCode = 3;
        }
        return resultCode;
    }

    /**
     * 生成策略并广播结果
     *
     * @param strategyType 策略类型
     * @param dstUserId    目标用户ID
     * @param strategy     策略内容
     * @param traceId      事务处理ID
     * @return 执行结果
     */
    public int generateStrategy(String strategyType,
                                String dstUserId, StrategyPdu strategy, String traceId) {
        // 发送生成策略请求
        int result = sendGenerateStrategy(strategyType, dstUserId, strategy, traceId);

        // A failure is only logged; the push and the event below still happen and carry the
        // nonzero code.
        if (result != 0) {
            Logger2.warn(TAG, "requestGenerateStrategy -> error: " + result);
        }

        // 发送策略到从设备
        CommonPushClient.getInstance().sendStrategyToChild(dstUserId, strategyType);

        // The event carries the target user, the strategy type and the result code, so subscribers
        // can tell which child and which strategy the outcome belongs to.
        TaggedValueEvent strategyResult = new TaggedValueEvent(dstUserId, strategyType, result);
        // broadcast the strategy result as a sticky event
        EventBusHelper.postSticky(strategyResult);

        return result;
    }

    /**
     * 发送生成策略请求
     *
     * @param strategyType 策略类型
     * @param dstUserId    目标用户ID
     * @param strategy     策略内容
     * @param traceId      事务处理ID
     * @return 执行结果
     */
    public int sendGenerateStrategy(String strategyType, String dstUserId,
                                    StrategyPdu strategy, String traceId) {
        // Returns 3 before the account is read; traceId is not checked and may be empty.
        if (TextUtils.isEmpty(strategyType) || strategy == null || TextUtils.isEmpty(dstUserId)) {
            Logger2.error(TAG, "requestGenerateStrategy -> empty parameter");
            return 3;
        }

        accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            // 6 marks a missing login, separate from the parameter error above.
            return 6;
        }

        StrategyGeneratePdu params = new StrategyGeneratePdu();
        params.initData(accountInfo);
        params.setTraceId(traceId);
        params.setScene("remoteControl");
        params.setStrategyType(strategyType);
        params.setDstUserId(dstUserId);
        params.setStrategy(strategy);

        Logger2.debug(TAG, "requestGenerateStrategy -> parameter:" + params.toDataMaskString());
        String jsonString = GsonUtil.toJson(params);

        String URL = UrlConfig.getLocationShareHost() + "generateStrategyService.do";
        String info = HttpsUtils.post(URL, jsonString, params.getHeader());
        // Whatever parseResponse returns is passed straight to the caller, including server codes
        // and 3 for an unreadable body.
        int result = parseResponse(info);
        if (result != 0) {
            Logger2.warn(TAG, "requestGenerateStrategy -> error: " + result);
        }
        return result;
    }

    public StrategyQueryRspPdu queryStrategy(String dstUserId, String strategyType, String traceId) {
        if (TextUtils.isEmpty(strategyType) || TextUtils.isEmpty(dstUserId)) {
            Logger2.error(TAG, "requestUploadStrategy -> empty parameter");
            // Input errors return a StrategyQueryRspPdu built with code 3 rather than null; a
            // missing account uses 6.
            return new StrategyQueryRspPdu(3);
        }

        accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo == null) {
            return new StrategyQueryRspPdu(6);
        }

        StrategyQueryPdu strategyQueryPdu = new StrategyQueryPdu();
        strategyQueryPdu.initData(accountInfo);
        strategyQueryPdu.setTraceId(traceId);
        strategyQueryPdu.setScene("remoteControl");
        strategyQueryPdu.setStrategyType(strategyType);
        strategyQueryPdu.setDstUserId(dstUserId);

        Logger2.debug(TAG, "requestQueryStrategy -> strategyQueryPdu:");
        String jsonString = GsonUtil.toJson(strategyQueryPdu);

        String URL = UrlConfig.getLocationShareHost() + "queryStrategyService.do";
        String result = HttpsUtils.post(URL, jsonString, strategyQueryPdu.getHeader());
        // Unlike the early exits, this parsed reply may be null, which is why it is checked before
        // logging.
        StrategyQueryRspPdu response = GsonUtil.fromJson(result, StrategyQueryRspPdu.class);
        Logger2.debug(TAG, "requestQueryStrategy -> result:");

        if (response != null) {
            Logger2.info("StrategyRequestAgent", "requestMembersStatistics -> response traceId:"
                    + response.getTraceId() + "resultCode:" + response.getResultCode());
        }

        return response;
    }

}
