/*
 * Receives push tokens and data messages from the push SDK and turns them into sticky events
 * through EventBusHelper. A non-empty new token is posted at once as a PushTokenEvent. A message
 * passes from onMessageReceived through handleMessageContent to dispatchPushMessage.
 * handleMessageContent drops empty content and anything that arrives before the privacy_agreed
 * preference is true. dispatchPushMessage posts a PushMessageEvent either directly or after a
 * login attempt returns an account. The stored push token is read lazily and cached in a field.
 */
package com.hihonor.parentcontrol.parent.service;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.log.LogStub;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.bean.DataMessage;

/**
 * Receives push tokens and push messages and forwards them as sticky events.
 */
public class HmsPushMessageService extends HonorMessageService {
    private static final String TAG = "HmsPushMessageService";

    /**
     * Holds the token read from the push_token preference. It stays null until getPushToken finds
     * a non-null stored value, so a missing value is looked up again on each call.
     */
    private String cachedToken = null;

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Logger2.warn(TAG, "onNewToken() called");
        LogStub.print("onNewToken() called");
        // Empty or null tokens are only logged, so no PushTokenEvent is posted for them.
        if (!TextUtils.isEmpty(newToken)) {
            handlePushToken(newToken);
        } else {
            Logger2.error(TAG, "onNewToken get invalid token");
        }
    }

    private void handlePushToken(String token) {
        EventBusHelper.postSticky(new PushTokenEvent(token));
    }

    @Override
    public void onMessageReceived(DataMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger2.warn(TAG, "onMessageReceived called");
        if (remoteMessage != null) {
            Logger2.warn(TAG, "onMessageReceived");
            Logger2.info(TAG, "remoteMessage");
            // the token is read here but not used when dispatching
            String notifyMsg = remoteMessage.getContent();
            String senderToken = getPushToken(HmsPushMessageService.this);
            handleMessageContent(notifyMsg, senderToken);
        } else {
            Logger2.error(TAG, "onMessageReceived get empty msg");
        }
    }

    /**
     * Dispatches the push message content once the privacy statement has been agreed to.
     *
     * @param notifyMsg push msg content
     * @param token push token
     */
    private void handleMessageContent(final String notifyMsg, String token) {
        if (TextUtils.isEmpty(notifyMsg)) {
            Logger2.warn(TAG, "onGetMsg -> get empty data");
            return;
        }

        // The flag is read again for every message, so once privacy is agreed later messages pass.
        // Messages skipped before that point are returned from here and not kept anywhere.
        boolean isPrivacyAgreed = SharedPreferencesUtils
                .getBooleanValue(getApplicationContext(), "privacy_agreed");
        if (!isPrivacyAgreed) {
            Logger2.warn(TAG, "onGetMsg -> user hasn't agree privacy, skip push message.");
            return;
        }

        dispatchPushMessage(notifyMsg);
    }

    /**
     * Posts the message as an event, logging the account in first if needed.
     */
    private void dispatchPushMessage(String pushMsg) {
        // When no account is logged in, the message lives only in the login callback's closure. It
        // is posted if the login returns an account; with a null account it is only logged and
        // goes nowhere.
        if (AccountLoginClient.getInstance().isLoggedIn()) {
            EventBusHelper.postSticky(new PushMessageEvent(pushMsg));
        } else {
            Logger2.info(TAG, "Account is not login, login begin");
            HwAccountHelper hwAccountHelper = new HwAccountHelper(true);
            hwAccountHelper.loginByAidlWithCallback((acc, errorCode) -> {
                if (acc == null) {
                    Logger2.warn(TAG, "checkAccountLoginState -> acc = null, hid is not login");
                } else {
                    Logger2.info(TAG, "Account is login success.");
                    EventBusHelper.postSticky(new PushMessageEvent(pushMsg));
                }
            });
        }
    }

    /**
     * Get push token
     *
     * @param context context
     * @return push token
     */
    private String getPushToken(Context context) {
        // A cached value is returned without reading the preference again, and onNewToken does not
        // update this field.
        if (cachedToken != null) {
            return cachedToken;
        }
        cachedToken = SharedPreferencesUtils.getStringValue(context,
                "push_token");
        return cachedToken;
    }
}
