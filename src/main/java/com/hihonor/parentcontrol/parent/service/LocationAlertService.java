/*
 * A foreground service that turns start intents into messages on its own Handler and requests a
 * member's location once account info is available. onCreate fetches the login and location
 * clients and shows the running notification. The first start initializes LogicManager with this
 * service and the handler. Every start other than a null intent or the stop action then sends
 * message 103 with the userId and alarmRuleId extras. The handler treats 100 and 106 as location
 * requests and 101 as a stop, and also passes every message to MessageManager.
 */
package com.hihonor.parentcontrol.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.NotificationHelper;
import com.hihonor.parentcontrol.parent.event.MessageManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.logic.LogicManager;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.LocationRequestClient;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

/**
 * location alert service.
 */
public class LocationAlertService extends Service {
    private static final String TAG = "LocationAlertService";

    /**
     * Ensures that LogicManager.initialize runs once per service lifetime and that uninitialize
     * runs only after it.
     */
    private boolean isInited = false;

    private AccountLoginClient loginManager = null;

    private LocationRequestClient locationManager = null;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            Logger2.debug(TAG, "handleMessage ->> get msg : " + msgWhat);
            switch (msgWhat) {
                // 106 is the delayed retry that checkAccountLogin posts to this handler, and it is
                // handled exactly like 100.
                case 106:
                    handleRequestLocation(msg);
                    break;
                case 100:
                    handleRequestLocation(msg);
                    break;
                case 101:
                    stopMainService();
                    break;
                default:
                    break;
            }
            // Runs after the switch for every message, including 100, 101 and 106, so both the
            // local cases and MessageManager see them. The warning only means dispatchMessage
            // returned false.
            if (!MessageManager.getInstance().dispatchMessage(msg)) {
                Logger2.warn(TAG, "unhandled msg ->> " + msg.what);
            }
        }
    };

    /**
     * Counts delayed retries made while no account info is available. It is reset to 0 on the
     * first successful lookup and shared by all requests this instance handles.
     */
    private int retryCount = 0;

    @Override
    public void onCreate() {
        Logger2.debug(TAG, "onCreate ->> begin.");
        super.onCreate();
        initDependencies();

        showRunningNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onStartCommand ->> begin.");
        if (intent == null) {
            Logger2.warn(TAG, "onStartCommand get null intent, stop self.");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Logger2.debug(TAG, "onStartCommand ->> intent.getAction = " + intent.getAction() + ", flags = 0x"
                + Integer.toHexString(flags) + ", startId = " + startId);

        String action = intent.getAction();
        // The stop action skips initialization. A service started only to stop therefore never
        // initializes LogicManager, and onDestroy's uninit call just logs a warning.
        if ("service.LocationAlertService.action_stop_alert".equals(action)) {
            Logger2.info(TAG, "onStartCommand -> stopMainService.");
            stopMainService();
            return START_STICKY;
        }

        onServiceInit(intent);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy ->> begin.");
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        onServiceUninit();
    }

    private void checkAccountLogin(String applyUserId, String applyUserName) {
        Logger2.info(TAG, "checkAccountLogin -> enter.");
        // Worked case: with no account info, the first two calls each post message 106 with the
        // same ids after 2000 ms. The third call finds retryCount at 2 and returns with neither a
        // request nor another retry, until a successful lookup resets the count.
        if (loginManager.getAccountInfo() == null) {
            // retry at most twice, two seconds apart
            if (retryCount < 2) {
                retryCount++;
                Message message = handler.obtainMessage(106);
                Bundle data = new Bundle();
                data.putString("userId", applyUserId);
                data.putString("userName", applyUserName);
                message.setData(data);
                handler.sendMessageDelayed(message, 2000L);
            }
        } else {
            retryCount = 0;
            String traceIdLoc = TraceIdGenerator.generateTraceId();
            Logger2.info(TAG, "checkAccountLogin -> requestMembersLocation traceId:" + traceIdLoc);
            // The callback returns true only for result code 0; any other code is logged and
            // reported as false.
            locationManager.requestBind(applyUserId, traceIdLoc,
                    resultCode -> {
                        boolean noError = false;
                        if (resultCode == 0) {
                            noError = true;
                        } else {
                            Logger2.warn(TAG, "onResponse ->> send requestMembersLocation result: " + resultCode);
                        }
                        return noError;
                    });
        }
    }

    private void handleRequestLocation(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            Logger2.warn(TAG, "handleReqLocationMsg ->> get null bundle data.");
            return;
        }

        // Missing keys fall back to empty strings, so checkAccountLogin never receives null ids
        // from here.
        String applyUserName = bundle.getString("userName", "");
        String applyUserId = bundle.getString("userId", "");
        checkAccountLogin(applyUserId, applyUserName);
    }

    private void initDependencies() {
        loginManager = AccountLoginClient.getInstance();
        locationManager = LocationRequestClient.getInstance();
    }

    private void onServiceInit(Intent intent) {
        if (isInited) {
            Logger2.debug(TAG, "onServiceInit ->> try to initialize service which was already inited.");
            sendLocationStartMsg(intent);
            return;
        }

        // Set before initialize, so a repeated start command takes the early branch and only sends
        // the start message.
        isInited = true;

        // do initializing work here.
        LogicManager logicManager = LogicManager.getInstance(getApplicationContext());
        logicManager.initialize(this, handler, this);

        sendLocationStartMsg(intent);
    }

    private void onServiceUninit() {
        if (!isInited) {
            Logger2.warn(TAG, "onServiceUninit ->> try to uninitialize service which was not inited.");
            return;
        }

        isInited = false;

        // do uninitializing work here.
        LogicManager logicManager = LogicManager.getInstance(getApplicationContext());
        logicManager.uninitialize();
    }

    private void sendLocationStartMsg(Intent intent) {
        if (intent == null) {
            Logger2.warn(TAG, "sendLocationStartMsg ->> get null intent.");
            return;
        }

        String userId = intent.getStringExtra("userId");
        int alertRuleId = intent.getIntExtra("alarmRuleId", -1);

        // Message 103 has no case in the local switch and is handled only through
        // MessageManager.dispatchMessage. A null userId or an alarmRuleId equal to the -1 default
        // adds no key to the bundle.
        Message startMsg = handler.obtainMessage(103);
        Bundle bundle = new Bundle();
        if (userId != null) {
            bundle.putString("userId", userId);
        }
        if (alertRuleId != -1) {
            bundle.putInt("alarmRuleId", alertRuleId);
        }
        startMsg.setData(bundle);

        handler.sendMessage(startMsg);
    }

    private void showRunningNotification() {
        NotificationHelper.startForegroundNotification(this,
                getResources().getString(R.string.location_alert_service_running_message),
                null);
    }

    private void stopMainService() {
        stopSelf();
    }
}
