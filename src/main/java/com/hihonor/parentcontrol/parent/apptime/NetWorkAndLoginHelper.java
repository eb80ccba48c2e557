/*
 * Keeps retrying account login until it succeeds, and reports the outcome through a Callback. init
 * subscribes to the event bus and tries to log in at once when the network is up. Otherwise it
 * registers a receiver that tries again on each connectivity broadcast while connected. onLogin
 * handles AccountStateEvent: success with account info calls onLoginSuccess and removes the
 * subscription and both receivers. An access failure calls onLoginFailed and adds a receiver that
 * retries on each device unlock. getInstance must run before init, because appContext is set only
 * there.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.subscriberindex.Subscriber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetWorkAndLoginHelper implements Subscriber {
    private static volatile NetWorkAndLoginHelper instance = null;

    /**
     * This is set only when the first getInstance call creates the instance; contexts passed to
     * later calls are ignored.
     */
    private static Context appContext;

    /**
     * The callback is static and replaced on every init, so only the latest caller is told the
     * outcome; onLogin calls it directly, so init must have stored one first.
     */
    private static Callback callback;

    /**
     * These flags record whether each receiver is registered, so each one is unregistered at most
     * once; unregisterReceiver throws for a receiver that is not registered.
     */
    private static boolean connectivityRegistered = false;

    private static boolean screenReceiverRegistered = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                Logger2.error(TAG, "action is null!");
                return;
            }
            Logger2.debug(TAG, "action :" + intent.getAction());
            // Connectivity broadcasts also arrive when the network drops, so login is tried only
            // while a connection is up.
            if (NetworkUtil.isNetworkConnected(context)) {
                new HwAccountHelper(false).loginByUserId();
            }
        }
    };

    private static final String TAG = NetWorkAndLoginHelper.class.getSimpleName();

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger2.warn(TAG, "onReceive ->>  receive bad parameter. intent Or context is null.");
                return;
            }
            // ACTION_USER_PRESENT arrives when the user unlocks the device, so a failed login is
            // retried on the next unlock.
            if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                Logger2.warn(TAG, "get Intent.ACTION_USER_PRESENT");
                new HwAccountHelper(false).loginByUserId();
            } else {
                Logger2.debug(TAG, "onReceive -> unexpected intent action");
            }
        }
    };

    private NetWorkAndLoginHelper() {
    }

    public static NetWorkAndLoginHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NetWorkAndLoginHelper.class) {
                if (instance == null) {
                    instance = new NetWorkAndLoginHelper();
                    appContext = context;
                }
            }
        }
        return instance;
    }

    private void registerConnectivityReceiver() {
        Logger2.debug(TAG, "registerConnectivityChangedReceiver begin.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityRegistered = true;
        appContext.registerReceiver(this.connectivityReceiver, intentFilter);
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiverRegistered = true;
        appContext.registerReceiver(this.screenReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        Logger2.debug(TAG, "unRegisterConnectivityChangedReceiver begin.");

        if (appContext != null && connectivityReceiver != null) {
            if (connectivityRegistered) {
                connectivityRegistered = false;
                appContext.unregisterReceiver(this.connectivityReceiver);
            }
        }
    }

    private void unregisterScreenReceiver() {
        Logger2.debug(TAG, "unRegisterScreenChangeReceiver begin.");

        if (appContext != null && screenReceiver != null) {
            if (screenReceiverRegistered) {
                screenReceiverRegistered = false;
                appContext.unregisterReceiver(this.screenReceiver);
            }
        }
    }

    public void init(Callback callback) {
        // Subscribing before the login attempt lets the event from the login started below reach
        // onLogin.
        EventBusHelper.registerSubscriber(this);
        NetWorkAndLoginHelper.callback = callback;
        if (NetworkUtil.isNetworkConnected(appContext)) {
            new HwAccountHelper(false).loginByUserId();
        } else {
            registerConnectivityReceiver();
        }
    }

    /**
     * A priority this close to the int maximum puts this subscriber ahead of lower-priority ones
     * for AccountStateEvent; MAIN delivers the event on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2147483646)
    public void onLogin(AccountStateEvent accountStateEvent) {
        Logger2.debug(TAG, "on login");
        if (accountStateEvent == null) {
            Logger2.error(TAG, "accountInfoEvent is null");
            return;
        }
        AccountStateEvent.LoginState state = accountStateEvent.getState();
        if (state == AccountStateEvent.LoginState.SUCCESS) {
            // Success without account info does nothing, which leaves the subscription and the
            // receivers in place.
            if (accountStateEvent.getAccountInfo() != null) {
                callback.onLoginSuccess();
                EventBusHelper.unregisterSubscriber(this);
                unregisterConnectivityReceiver();
                unregisterScreenReceiver();
            }
        } else if (state == AccountStateEvent.LoginState.FAIL_ACCESS) {
            int errorCode = accountStateEvent.getCode();
            Logger2.error(TAG, "onLogin fail, errorCode: " + errorCode);
            callback.onLoginFailed(errorCode);
            // An access failure adds the unlock receiver, so the next unlock retries login; a
            // connectivity receiver registered by init stays active.
            registerScreenReceiver();
        } else {
            Logger2.error(TAG, "onLogin fail, other reason");
        }
    }

    /**
     * Both methods have empty defaults, so callers override only the outcome they need.
     */
    public interface Callback {

        default void onLoginFailed(int errorCode) {
        }

        default void onLoginSuccess() {
        }
    }
}
