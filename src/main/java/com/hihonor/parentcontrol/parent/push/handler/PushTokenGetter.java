/*
 * Fetches the push token from HonorInstanceId in a task posted to ThreadPoolManager, off the
 * calling thread, and passes a non-empty token to AccountLoginClient.onGetToken. An empty token is
 * logged and dropped. An ApiException is logged, and only error code 8002008 runs the optional
 * callback, on the same worker thread.
 */
package com.hihonor.parentcontrol.parent.push.handler;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.push.sdk.HonorInstanceId;
import com.hihonor.push.sdk.common.data.ApiException;

/**
 * Requests the push token in the background.
 *
 */
public class PushTokenGetter {

    private static final String TAG = "PushTokenGetter";

    /**
     * Request push token
     *
     * @param context the context
     * @param callback run when the token request fails with error code 8002008
     */
    public static void requestPushToken(Context context, Runnable callback) {
        Logger2.info(TAG, "requestPushToken");
        ThreadPoolManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // getPushToken runs inside the posted task, so requestPushToken returns before
                    // any token is obtained.
                    String pushToken = HonorInstanceId.getInstance(context).getPushToken();
                    Logger2.info(TAG, "get token.");
                    if (TextUtils.isEmpty(pushToken)) {
                        Logger2.warn(TAG, "get token empty");
                        return;
                    }
                    AccountLoginClient.getInstance().onGetToken(pushToken);
                } catch (ApiException e) {
                    Logger2.error(TAG, "get token failed " + e.getErrorCode() + " "
                        + e.getMessage());
                    if (e.getErrorCode() == 8002008) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }
            }
        });
    }
}
