/*
 * Keeps the parent side's copy of a child's content rating settings. sendContentRatingPushMessage
 * deletes the stored rating info and queues a push request to the selected child account. On a
 * ThreadPoolManager thread, sendPushMessageAsync fills in the sender from the logged-in account,
 * and sendCommonPushService posts the request as JSON over HTTPS. When the child's reply arrives,
 * handleRatingResponse saves it through RatingInfoDbHelper and sets a refresh flag. The getStored*
 * methods and the is* checks read that one stored record back, and they return "-1" when the
 * record or a field is missing.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.apptime.RefreshHelper;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PushRequestPdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.net.HttpsUtils;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;

/**
 * ContentRatingUtils
 *
 */
public class ContentRatingUtils {
    private static final String TAG = "ContentRatingUtils";

    /**
     * Builds the rating info from the child's push message
     * @return RatingInfo
     */
    private static RatingInfo toContentRatingInfo(PushMessageInfo pushMessageInfo) {
        // Copies five rating statuses and four support flags one to one, with no checks or
        // conversion. A null in the message is saved as null, and the getters later turn it into
        // "-1".
        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.setInstallRating(pushMessageInfo.getAppRatingStatus());
        ratingInfo.setReaderRating(pushMessageInfo.getReaderRatingStatus());
        ratingInfo.setMarketRating(pushMessageInfo.getHwMarketRatingStatus());
        ratingInfo.setVideoRating(pushMessageInfo.getVideoRatingStatus());
        ratingInfo.setMusicRating(pushMessageInfo.getMusicRatingStatus());
        ratingInfo.setMarketSupportRating(pushMessageInfo.getIsSupportMarketRating());
        ratingInfo.setReaderSupportRating(pushMessageInfo.getIsSupportReaderRating());
        ratingInfo.setMusicSupportRating(pushMessageInfo.getIsSupportMusicRating());
        ratingInfo.setVideoSupportRating(pushMessageInfo.getIsSupportVideoRating());
        return ratingInfo;
    }

    /**
     * getStoredInstallRating
     * @return String
     */
    public static String getStoredInstallRating() {
        // Every getStored* method reads the record again from RatingInfoDbHelper on each call,
        // with no caching. Each one returns "-1" both when no record is stored and when its field
        // is null, so none of them returns null.
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null) {
            return "-1";
        }
        String result = ratingInfo.getInstallRating();
        return result == null ? "-1" : result;
    }

    /**
     * getStoredMarketRating
     * @return String
     */
    public static String getStoredMarketRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null) {
            return "-1";
        } else {
            String marketRating = ratingInfo.getMarketRating();
            if (marketRating == null) {
                return "-1";
            }
            return marketRating;
        }
    }

    /**
     * getStoredMusicRating
     * @return String
     */
    public static String getStoredMusicRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null) {
            return "-1";
        } else {
            String musicRating = ratingInfo.getMusicRating();
            if (musicRating == null) {
                return "-1";
            }
            return musicRating;
        }
    }

    /**
     * getStoredReaderRating
     * @return String
     */
    public static String getStoredReaderRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String readerRating = ratingInfo.getReaderRating();
            if (readerRating == null) {
                return "-1";
            }
            return readerRating;
        }
    }

    /**
     * getStoredMarketSupportRating
     * @return String
     */
    public static String getStoredMarketSupportRating() {
        // The support getters use the same "-1" fallback. The is*Enabled and
        // isVideoRatingSupported checks below treat "-1" as unsupported, because it is not "true".
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String marketSupportRating = ratingInfo.getMarketSupportRating();
            if (marketSupportRating == null) {
                return "-1";
            }
            return marketSupportRating;
        }

    }

    /**
     * getStoredMusicSupportRating
     * @return String
     */
    public static String getStoredMusicSupportRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String musicSupportRating = ratingInfo.getMusicSupportRating();
            if (musicSupportRating == null) {
                return "-1";
            }
            return musicSupportRating;
        }

    }

    /**
     * getStoredReaderSupportRating
     * @return String
     */
    public static String getStoredReaderSupportRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String readerSupportRating = ratingInfo.getReaderSupportRating();
            if (readerSupportRating == null) {
                return "-1";
            }
            return readerSupportRating;
        }
    }

    /**
     * getStoredVideoSupportRating
     * @return String
     */
    public static String getStoredVideoSupportRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String videoSupportRating = ratingInfo.getVideoSupportRating();
            if (videoSupportRating == null) {
                return "-1";
            }
            return videoSupportRating;
        }

    }

    /**
     * getStoredVideoRating
     * @return String
     */
    public static String getStoredVideoRating() {
        RatingInfo ratingInfo = RatingInfoDbHelper.getInstance().getRatingInfo();
        if (ratingInfo == null){
            return "-1";
        } else {
            String videoRating = ratingInfo.getVideoRating();
            if (videoRating == null) {
                return "-1";
            }
            return videoRating;
        }

    }

    /**
     * handleRatingResponse
     * @param pushMessageInfo pushMessageInfo
     */
    public static void handleRatingResponse(Context context, PushMessageInfo pushMessageInfo) {
        // A null message is ignored. The sender id is dereferenced below, so a message must carry
        // a non-null from-user id.
        if (pushMessageInfo == null) {
            return;
        }
        String fromUserId = pushMessageInfo.getFromUserId();
        String accountId = AccountLoginClient.getInstance().getSelectedAccountId();
        // A reply from any child other than the currently selected account is dropped, so it is
        // never saved as the selected child's ratings.
        if (!fromUserId.equals(accountId)) {
            Logger2.debug(TAG, "response from child not current child " + StringMasker.mask(accountId));
            return;
        }

        Logger2.warn(TAG, "response from child: " + pushMessageInfo.toDataMaskString());
        // The boolean from saveRatingInfo is only logged. The refresh flag below is set even when
        // saving fails.
        boolean insert = RatingInfoDbHelper.getInstance().saveRatingInfo(toContentRatingInfo(pushMessageInfo));
        Logger2.debug(TAG, "insertOrUpdate from child result : " + insert);

        // Sets the "requestRating" refresh state to true for the same sender id that passed the
        // check above.
        RefreshHelper.getInstance().updateRefreshState(pushMessageInfo.getFromUserId(), "requestRating", true);
    }

    /**
     * isMusicControlOn
     * @return boolean
     */
    public static boolean isMusicControlOn() {
        // True only when the stored music rating is exactly "1". The "-1" fallback and any other
        // value give false; isReaderControlOn applies the same rule to the reader rating.
        String appRatingValue = getStoredMusicRating();
        return appRatingValue.equals("1");
    }

    /**
     * isReaderControlOn
     * @return boolean
     */
    public static boolean isReaderControlOn() {
        String videoRatingValue = getStoredReaderRating();
        return videoRatingValue.equals("1");
    }

    /**
     * isMarketRatingEnabled
     * @return boolean
     */
    public static boolean isMarketRatingEnabled() {
        // Uses equalsIgnoreCase, so both "true" and "TRUE" count. The "-1" from a missing record
        // gives false.
        String marketRatingValue = getStoredMarketSupportRating();
        return marketRatingValue.equalsIgnoreCase("true");
    }

    /**
     * isMusicRatingEnabled
     * @return boolean
     */
    public static boolean isMusicRatingEnabled() {
        String musicRatingValue = getStoredMusicSupportRating();
        return musicRatingValue.equalsIgnoreCase("true");
    }

    /**
     * isReaderRatingEnabled
     * @return boolean
     */
    public static boolean isReaderRatingEnabled() {
        String supportedRatingValue = getStoredReaderSupportRating();
        return supportedRatingValue.equalsIgnoreCase("true");
    }

    /**
     * isVideoRatingSupported
     * @return boolean
     */
    public static boolean isVideoRatingSupported() {
        String ratingStatusValue = getStoredVideoSupportRating();
        return ratingStatusValue.equalsIgnoreCase("true");
    }

    /**
     * sendCommonPushService
     *
     * @param pushMsgPdu pdu
     * @return String
     */
    private static String sendCommonPushService(PushRequestPdu pushMsgPdu) {
        // A null pdu produces a null response and no request.
        if (pushMsgPdu == null) {
            Logger2.error(TAG, "sendCommonPushService get null pdu");
            return null;
        }

        // The scene is set before serialization so that it is part of the JSON body. The headers
        // are taken from the pdu separately.
        pushMsgPdu.setScene("commonPush");
        String requestParams = GsonUtil.toJson(pushMsgPdu);
        Logger2.debug(TAG, "sendCommonPushService params = " );
        // The endpoint is UrlConfig.getLocationShareHost() with "commonPushService.do" appended.
        // HttpsUtils.post returns the response as a string, which is handed back unparsed. Reached
        // through sendPushMessageAsync, this call runs on the pool thread.
        String httpsUrl = UrlConfig.getLocationShareHost() + "commonPushService.do";
        String response = HttpsUtils.post(httpsUrl, requestParams, pushMsgPdu.getHeader());
        Logger2.info(TAG, "sendCommonPushService get Response.");
        return response;
    }

    /**
     * 发送PushMessage
     *
     * @param traceId sendTraceId
     */
    public static void sendContentRatingPushMessage(String traceId) {
        Logger2.debug(TAG,"sendContentRatingPushMessage");
        RatingInfoDbHelper ratingInfoDbHelper = RatingInfoDbHelper.getInstance();
        // The stored rating info is deleted through deleteRatingInfo before the request goes out.
        // The child's reply, saved by handleRatingResponse, is what writes it again.
        ratingInfoDbHelper.deleteRatingInfo(new RatingInfo());
        PushMessageInfo pushMessageInfo = new PushMessageInfo();
        // The command "1026" and push code "0" are sent as given. The target is the selected child
        // account, and the target name comes from getCachedUserId.
        pushMessageInfo.setCommand("1026");
        pushMessageInfo.setToUserId(AccountLoginClient.getInstance().getSelectedAccountId());
        pushMessageInfo.setPushCode("0");
        pushMessageInfo.setToUserName(AccountLoginClient.getInstance().getCachedUserId());
        // Returns as soon as the request is queued. The caller gets no result telling whether the
        // push was sent.
        sendPushMessageAsync(pushMessageInfo, traceId);
    }

    /**
     * 推送消息异步发送
     *
     * @param pushMessageInfo 推送消息主体
     * @param traceId 跟踪id
     */
    private static void sendPushMessageAsync(final PushMessageInfo pushMessageInfo, final String traceId) {
        // Validation runs on the caller's thread. A message with an empty or null target id or
        // command is logged and dropped before any work is queued, which includes the case where
        // no account is selected.
        if (pushMessageInfo == null
                || TextUtils.isEmpty(pushMessageInfo.getToUserId())
                || TextUtils.isEmpty(pushMessageInfo.getCommand())) {
            Logger2.error(TAG, "pushMsgHelper -> PushMessageInfo is invalid");
            return;
        }
        // The network call runs on the ThreadPoolManager pool. The message object is still filled
        // in inside the task, so the caller should not reuse it after this call.
        ThreadPoolManager.getInstance().postRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        PushRequestPdu pushMsgPdu =
                                new PushRequestPdu("parent", pushMessageInfo.getToUserId());
                        AccountLoginClient accountLoginClient = AccountLoginClient.getInstance();
                        // The login check runs on the pool thread when the task executes, not when
                        // it is queued. If there is no account info at that point, the message is
                        // dropped with an error log.
                        if (accountLoginClient.getAccountInfo() == null) {
                            Logger2.error(TAG, "pushMsgHelper client is not login status");
                            return;
                        }
                        pushMsgPdu.initData(accountLoginClient.getAccountInfo());
                        // The sender fields are set here rather than in
                        // sendContentRatingPushMessage, so they come from the account logged in
                        // when the task runs.
                        pushMessageInfo.setFromUserId(
                                accountLoginClient.getAccountInfo().getUserId());
                        pushMessageInfo.setFromUserName(
                                accountLoginClient.getAccountInfo().getUserName());
                        pushMsgPdu.setMessage(pushMessageInfo);
                        pushMsgPdu.setTraceId(traceId);
                        // The response is only logged, and a failed send is not retried.
                        String sendRet = sendCommonPushService(pushMsgPdu);
                        Logger2.debug(TAG, "pushMsgHelper -> sendRet: " + sendRet);
                    }
                });
    }
}
