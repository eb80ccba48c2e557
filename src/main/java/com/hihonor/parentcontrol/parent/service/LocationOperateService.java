/*
 * Handles start requests that answer an unbind request with agree or disagree. It rebuilds the
 * notification data from intent extras, cancels the shown notification, and asks BindRequestClient
 * to unbind with flag 1 for agree or 2 for disagree. The result comes back through
 * UnbindResultListener into an OperateCallback. On success, an agree answer posts a sticky
 * StringEvent with the user ID. On failure, the handler may re-send the notification. Each path
 * ends with stopSelf(startId), and onCreate must run first so unbindManager is set.
 */
package com.hihonor.parentcontrol.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.datastructure.NotificationDataBean;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.apptime.NotificationHelper;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

/**
 * Location operation service.
 *
 */
public class LocationOperateService extends Service {
    private static final String TAG = "LocationOperateService";

    /**
     * Treated the same as MSG_UNBIND_DEVICE_FAIL when sendDoAgainNotification decides whether to
     * re-send, but the handler only routes MSG_UNBIND_DEVICE_FAIL there.
     */
    private static final int MSG_PARSE_UNBIND_REQ_FAIL = 103;

    /**
     * Posted by the failure callback, with arg1 holding the startId to stop and obj holding the
     * notification bean.
     */
    private static final int MSG_UNBIND_DEVICE_FAIL = 104;

    private BindRequestClient unbindManager;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which is the
     * service's main thread. Failure handling therefore runs there whatever thread reports the
     * unbind result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            Logger2.debug(TAG, "handleMessage ->> get msg : " + msgWhat);
            switch (msgWhat) {
                case MSG_UNBIND_DEVICE_FAIL:
                    sendDoAgainNotification(msg, msgWhat, msg.arg1);
                    break;
                default:
                    // Unknown codes fall back to the default Handler behaviour and are only
                    // logged, without stopping any start request.
                    super.handleMessage(msg);
                    Logger2.warn(TAG, "handleMessage ->> get unknow msg : " + msgWhat);
                    break;
            }
        }
    };

    private interface OperateCallback {
        /**
         * The returned value is ignored by UnbindResultListener; the implementation below simply
         * echoes the result code.
         */
        int onFailure(int result, int startId, Object obj);
        void onSuccess(int startId, Object obj);
    }

    /**
     * Turns the integer unbind result into a callback: 0 means success and returns true, and any
     * other value reports failure and returns false.
     */
    private static class UnbindResultListener implements IntPredicate {
        private NotificationDataBean bean;
        private int startId;
        private OperateCallback callback = null;

        public UnbindResultListener(NotificationDataBean bean, int startId, OperateCallback call) {
            // Stores a new NotificationDataBean built from the given one, so the callbacks receive
            // this instance and not the caller's object.
            this.bean = new NotificationDataBean(bean);
            this.startId = startId;
            this.callback = call;
        }

        @Override
        public boolean matches(int ret) {
            boolean retBool = false;
            if (ret != 0) {
                if (callback != null) {
                    callback.onFailure(ret, startId, bean);
                }
            } else {
                retBool = true;
                if (callback != null) {
                    callback.onSuccess(startId, bean);
                }
            }
            return retBool;
        }
    }

    private void handleUnBindAction(Intent intent, int startId, boolean isAgree) {
        NotificationDataBean bean = parseNotificationData(intent);
        if (bean == null) {
            Logger2.error(TAG, "handleUnBindAccountAction ->>get null data. ");
            // Nothing will be sent, so this start request ends here, as for an unknown action.
            stopSelf(startId);
            return;
        }
        // The same flag is stored in the bean and sent to unbindDevice. onSuccess later checks for
        // 1 to decide whether to post the event.
        int isAgreeFlag = isAgree ? 1 : 2;
        bean.setIsAgreeFlag(isAgreeFlag);
        // The notification is dismissed before the request is sent. If the request fails, a fresh
        // notification may be shown again through sendDoAgainNotification.
        NotificationHelper.cancelNotification(this, null,
                bean.getNotifyID());
        OperateCallback call = new OperateCallback() {
            @Override
            public int onFailure(int ret, int startId, Object obj) {
                // Stopping is deferred: the message carries startId, and sendDoAgainNotification
                // calls stopSelf after deciding on a re-send.
                postMessage(startId, obj, MSG_UNBIND_DEVICE_FAIL);
                return ret;
            }

            @Override
            public void onSuccess(int startId, Object obj) {
                Logger2.debug(TAG, "onSuccess -> startId: " + startId + ", obj = " + obj);
                if (obj instanceof NotificationDataBean) {
                    NotificationDataBean notifyBean = (NotificationDataBean) obj;
                    if (notifyBean.getIsAgreeFlag() == 1) {
                        // A sticky post lets subscribers that register after this point still
                        // receive the unbound user ID.
                        EventBusHelper.postSticky(new StringEvent(notifyBean.getUsrID()));
                    }
                }
                stopSelf(startId);
            }
        };
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "handleUnBindAccountAction -> responseUnbindCmd traceId:"
                + traceId + ",agree:" + isAgreeFlag);
        // The startId travels with the listener so the asynchronous result stops exactly this
        // start request.
        unbindManager.unbindDevice(bean.getUsrID(), isAgreeFlag, traceId,
                new UnbindResultListener(bean, startId, call));
    }

    /**
     * dispatchAction.
     */
    private void dispatchAction(Intent intent, int startId) {
        String action = intent.getAction();
        Logger2.debug(TAG, "handleOnStartCommand -> action: " + action);
        if ("action_disagree_unbind_req".equals(action)) {
            handleUnBindAction(intent, startId, false);
        } else if ("action_agree_unbind_req".equals(action)) {
            handleUnBindAction(intent, startId, true);
        } else {
            stopSelf(startId);
            Logger2.warn(TAG, "handleOnStartCommand -> unknow action: " + action);
        }
    }

    /**
     * Initializes the unbind manager.
     */
    private void initUnbindManager() {
        // Called from onCreate, so the client is available before any start request is dispatched.
        this.unbindManager = BindRequestClient.getInstance();
    }

    /**
     * send notification.
     */
    private void sendDoAgainNotification(Message msg, int msgWhat, int startId) {
        Logger2.debug(TAG, "sendDoAgainNotification -> begin. msg: " + msgWhat
                + ", start id: " + startId);
        Object obj = msg.obj;
        NotificationDataBean bean = null;
        if (obj instanceof NotificationDataBean) {
            bean = (NotificationDataBean) obj;
        }
        // Re-sends only while the count is at most 2, each time with the count raised by one. For
        // example, count 1 becomes 2, 2 becomes 3, and a bean at 3 gets no further notification.
        if (bean != null && bean.getNotifyTimes() <= 2) {
            NotificationDataBean newBean = new NotificationDataBean(bean.getUsrName(),
                    bean.getUsrID(), bean.getNotifyTimes() + 1);
            newBean.setNickName(bean.getNickName());
            newBean.setNotifyID(bean.getNotifyID());
            newBean.setNotifyContent(bean.getNotifyContent());
            switch (msgWhat) {
                case MSG_UNBIND_DEVICE_FAIL:
                case MSG_PARSE_UNBIND_REQ_FAIL:
                    // The title comes from a string resource, while the body reuses the original
                    // notification text carried in the bean.
                    NotificationHelper.sendUnBindActionNotification(this,
                            getString(R.string.unbind_account_rsp_not_action),
                            bean.getNotifyContent(), newBean);
                    break;
                default:
                    break;
            }
        }
        // Runs whether or not a notification was re-sent, so the failed start request always ends
        // here.
        stopSelf(startId);
    }

    private void postMessage(int startId, Object obj, int msgWhat) {
        // obtainMessage takes a Message from the shared pool instead of allocating a new one.
        Message msg = handler.obtainMessage(msgWhat);
        msg.arg1 = startId;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private NotificationDataBean parseNotificationData(Intent intent) {
        String name = intent.getStringExtra("userName");
        String id = intent.getStringExtra("userId");
        int times = intent.getIntExtra("extra_times", 0);
        int notifyID = intent.getIntExtra("extra_notify_id", 0);
        String notifyContent = intent.getStringExtra("extra_notify_orig_content");
        NotificationDataBean bean = null;
        // The user name, the user ID and a non-zero count are all required, otherwise null is
        // returned. A missing notify ID defaults to 0, and the content is optional.
        if (name != null && id != null && times != 0) {
            bean = new NotificationDataBean(name, id, times);
            bean.setNotifyID(notifyID);
            if (notifyContent != null) {
                bean.setNotifyContent(notifyContent);
            }
        }

        return bean;
    }

    public LocationOperateService() {
        unbindManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug(TAG, "onBind -> begin.");
        // Binding is not supported; the service works only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        Logger2.debug(TAG, "onCreate -> begin.");
        super.onCreate();
        initUnbindManager();
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy -> begin.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onStartCommand -> begin.");
        if (intent != null) {
            dispatchAction(intent, startId);
        } else {
            Logger2.warn(TAG, "onStartCommand get null intent, stop self.");
            stopSelf(startId);
        }
        // START_NOT_STICKY means the system does not recreate the service after it is killed
        // unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debug(TAG, "onUnbind -> begin.");
        return super.onUnbind(intent);
    }
}
