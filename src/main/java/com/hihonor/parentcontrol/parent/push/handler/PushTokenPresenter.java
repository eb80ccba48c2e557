/*
 * Subscribes to PushTokenEvent as a sticky subscriber with priority 100 and passes each non-empty
 * token to AccountLoginClient.onGetToken. A null event or an empty token is logged and ignored.
 * Because the subscription is sticky, a token posted before registration is still delivered.
 */
package com.hihonor.parentcontrol.parent.push.handler;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.BasePresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * Passes received push tokens to the account client.
 *
 */
public class PushTokenPresenter extends BasePresenter {

    private static final String TAG = "PushTokenPresenter";

    /**
     * on get token
     *
     * @param event the token event
     */
    @Subscribe(priority = 100, sticky = true)
    public void onToken(PushTokenEvent event) {
        if (event == null || TextUtils.isEmpty(event.getToken())) {
            Logger2.error(TAG, "onToken -> get invalid params");
            return;
        }
        AccountLoginClient.getInstance().onGetToken(event.getToken());
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
