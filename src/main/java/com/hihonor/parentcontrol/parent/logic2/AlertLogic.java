/*
 * Raises and clears parent-side notifications for network loss and for location results. Once
 * initialized, it subscribes to message types 105 and 108 and registers a NetworkChangeReceiver
 * with the logic's handler. Any 105 or 108 message rechecks live connectivity, which posts or
 * cancels notification 1003; networkErrorNotified keeps one error notification posted until
 * connectivity returns. A 105 message whose type extra is 1 builds a LocationAlertNotifier, which
 * posts a location-result notification with an intent that opens RemotePositioningActivity.
 * onUninitialize unsubscribes and unregisters the receiver in the reverse order of set-up.
 */
package com.hihonor.parentcontrol.parent.logic2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.NotificationHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.event.MessageManager;
import com.hihonor.parentcontrol.parent.logic.AbsLogic;
import com.hihonor.parentcontrol.parent.receiver.NetworkChangeReceiver;
import com.hihonor.parentcontrol.parent.ui.activity.RemotePositioningActivity;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 警报处理逻辑
 *
 */
public class AlertLogic extends AbsLogic
{
    /**
     * 日志标签
     */
    private static final String TAG = "AlertLogic";

    /**
     * 本模块消息订阅源
     */
    private static final Integer[] alertMessageTypes = new Integer[]{105, 108};

    /**
     * Static counter, starting at 1002 and post-incremented for every location notification, so
     * successive ones get different IDs rather than replacing each other.
     */
    private static int notificationId = 1002;

    /**
     * 消息处理对象
     */
    private AlertMessageHandler alertMessageHandler = new AlertMessageHandler();

    /**
     * 网络状态监听器
     */
    private NetworkChangeReceiver networkListener;

    /**
     * Set when the network-error notification is posted and cleared when it is cancelled, so
     * repeated disconnect checks post it only once.
     */
    private boolean networkErrorNotified = false;

    /**
     * 检测网络错误并提醒家长
     */
    private void checkNetworkAlert()
    {
        Logger2.error(TAG, "checkNetworkAlert ->> begin.");

        boolean isNetConnected = NetworkUtil.isNetworkConnected(getContext());
        // Acts on the current connection state from NetworkUtil, not on anything carried in a
        // message.
        handleNetworkMsg(isNetConnected);
    }

    /**
     * 处理警报消息
     * @param message 警报消息
     */
    private void handleAlertLaunchMsg(Message message)
    {
        Logger2.debug(TAG, "handleAlertLaunchMsg ->> begin.");
        Bundle extraData = message.getData();
        if (extraData == null)
        {
            Logger2.error(TAG, "handleAlertLaunchMsg ->> get null bundle data.");
            return;
        }

        int alertType = extraData.getInt("extra_type", -1);
        Logger2.debug(TAG, "handleAlertLaunchMsg ->> get alert type: " + alertType);

        // Every alert message refreshes the network notification first, whatever its type. For
        // type 0 the status extra is then applied as well: with status 1 while online, the first
        // call cancels 1003 and the second posts it again.
        checkNetworkAlert();

        // A missing type extra reads as -1 and ends in the warning branch.
        if (0 == alertType)
        {
            int status = extraData.getInt("extra_status", -1);
            // 状态为0表示网络已连接
            handleNetworkMsg(0 == status);
        }
        else if (1 == alertType)
        {
            handleLocationResultMsg(extraData);
        }
        else
        {
            Logger2.warn(TAG, "handleAlertLaunchMsg ->> get unknow alert message type: " + alertType);
        }
    }

    /**
     * 处理定位结果
     *
     * @param extraData 定位结果数据
     */
    private void handleLocationResultMsg(Bundle extraData)
    {
        Logger2.debug(TAG, "handleLocationResultMsg ->> begin.");
        if (extraData == null)
        {
            return;
        }

        String strUsrId = extraData.getString("userId", "");
        String strUsrName = extraData.getString("userName", "");
        String strPlace = extraData.getString("userPlaceName", "");
        // A missing result extra defaults to 0, which showNotification formats as a successful
        // location.
        int result = extraData.getInt("extra_result", 0);

        // The notifier is given the application context rather than the logic's own context.
        LocationAlertNotifier notifier = new LocationAlertNotifier(getContext().getApplicationContext(), strUsrId,
            strUsrName, result, strPlace);

        notifier.send();
    }

    /**
     * 处理网络异常警报消息
     */
    private void handleNetworkErrorMsg()
    {
        Logger2.debug(TAG, "handleNetworkErrorMsg -> begin. Already has notify: " + networkErrorNotified);

        if (!networkErrorNotified)
        {
            networkErrorNotified = true;

            // 获取网络不为可用状态的文字说明
            String strTitle = getContext().getResources().getString(R.string.alert_network_not_available);
            String strText = getContext().getResources().getString(R.string.alert_check_network);

            // ID 1003 is the one handleNetworkRestoreMsg and
            // LocationAlertNotifier.showNotification cancel.
            NotificationHelper.sendNotification(getContext(), 1003, strTitle, strText);
        }
    }

    /**
     * 处理网络变化消息
     * @param isNetConnected 当前网络是否可用
     */
    private void handleNetworkMsg(boolean isNetConnected)
    {
        Logger2.debug(TAG, "handleNetworkMsg ->> is net connected: " + isNetConnected);

        if (isNetConnected)
        {
            // 可用，则清除网络异常提醒
            handleNetworkRestoreMsg();
        }
        else
        {
            // 不可用，则显示网络异常提醒
            handleNetworkErrorMsg();
        }
    }

    /**
     * 处理网络恢复消息
     */
    private void handleNetworkRestoreMsg()
    {
        Logger2.debug(TAG, "handleNetworkRestoreMsg -> begin.");
        // Cancelling runs even if nothing was posted. Resetting the flag lets the next disconnect
        // post a fresh notification.
        NotificationHelper.cancelNotification(getContext(), null, 1003);
        networkErrorNotified = false;
    }

    /**
     * 初始化网络监听器
     */
    private void initNetworkListener()
    {
        Logger2.debug(TAG, "initNetworkListener ->> begin.");
        if (networkListener == null)
        {
            // Built once and reused across re-initialisation. 108 is the value the message handler
            // routes to checkNetworkAlert.
            networkListener = new NetworkChangeReceiver(108);
        }

        // Registration happens on every initialize, using the handler supplied by AbsLogic.
        networkListener.register(getContext(), getHandler());
    }

    /**
     * 初始化网络消息处理逻辑
     */
    private void initAlertLogic()
    {
        // Subscribed under TAG, the same key uninitAlertLogic passes to unsubscribe.
        MessageManager.getInstance().subscribe(TAG, alertMessageHandler, alertMessageTypes);

        initNetworkListener();
    }

    /**
     * 反初始化网络消息处理逻辑
     */
    private void uninitAlertLogic()
    {
        MessageManager.getInstance().unsubscribe(TAG);
        unInitNetworkListener();
    }

    /**
     * 反初始化网络监听器
     */
    private void unInitNetworkListener()
    {
        Logger2.debug(TAG, "unInitNetworkListener ->> begin.");
        if (networkListener != null)
        {
            // The receiver is kept rather than nulled, so a later initialize registers the same
            // object again.
            networkListener.unregister();
        }
    }

    @Override
    protected void onInitialize(Context context, Handler handler)
    {
        Logger2.debug(TAG, "init ->> begin.");
        initAlertLogic();
    }

    @Override
    protected void onUninitialize()
    {
        Logger2.debug(TAG, "uninit ->> begin.");
        uninitAlertLogic();
    }

    /**
     * 消息处理
     *
     */
    private class AlertMessageHandler implements MessageManager.MessageHandler
    {
        @Override
        public boolean handleMessage(Message message)
        {
            if (message == null)
            {
                Logger2.error(TAG, "handleMessage ->> get null message.");
                return false;
            }

            int what = message.what;
            Logger2.debug(TAG, "handleMessage ->> get message : " + what);
            // Returns true only for 105 and 108; any other type is logged and reported as
            // unhandled.
            switch (what)
            {
                case 105:
                    handleAlertLaunchMsg(message);
                    return true;
                case 108:
                    checkNetworkAlert();
                    return true;
                default:
                    Logger2.info(TAG, "handleMessage ->> message : " + what + " unhandled.");
                    return false;
            }
        }
    }

    /**
     * 定位提醒弹框
     *
     */
    public static class LocationAlertNotifier
    {
        private String userId;

        private String userName;

        private int result;

        private String placeName;

        /**
         * Starts empty and is replaced in send by the bound nickname when one is found;
         * getLocationText passes it with userName to StringMasker.selectDisplayName.
         */
        private String displayName = "";

        private Context context;

        /**
         * Bound to the main Looper, so the notifier may be built on any thread, such as the worker
         * thread on which StartLocateCmdHandler runs pulled messages.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public LocationAlertNotifier(Context context, String userId, String userName, int result, String placeName)
        {
            super();
            this.context = context;
            this.userId = userId;
            this.userName = userName;
            this.result = result;
            this.placeName = placeName;
        }

        /**
         * 发送定位结果通知
         */
        private void showNotification()
        {
            String strAlert = context.getResources().getString(R.string.alert_location_alert);
            String strText = "";
            // Result 0 uses the success text, 2 the first failure text, and 1 the second. Any
            // other value, such as 7, leaves strText empty, and the notification is still posted
            // with only its title.
            if (0 == result)
            {
                String format = context.getResources().getString(R.string.alert_location_result_ok);
                strText = String.format(Locale.ROOT, format, getLocationText(), placeName);
            }
            else if (2 == result)
            {
                String format = context.getResources().getString(R.string.alert_location_result_failed_1);
                // This format receives the display text twice and no place name.
                strText = String.format(Locale.ROOT, format, getLocationText(), getLocationText());
            }
            else if (1 == result)
            {
                String format = context.getResources().getString(R.string.alert_location_result_failed_2);
                strText = String.format(Locale.ROOT, format, getLocationText(), placeName);
            }
            else
            {
                Logger2.debug(TAG, "sendNotification -> unknown result : " + result);
            }
            PendingIntent pendingIntent = createPendingIntent(userId, userName);

            // The network-error notification is removed before the location one is posted.
            NotificationHelper.cancelNotification(context, null, 1003);

            // Uses the outer class's shared counter, so IDs keep rising across all notifier
            // instances.
            NotificationHelper.sendNotificationWithIntent(context, userId, notificationId++, strAlert, strText,
                pendingIntent);

        }

        private PendingIntent createPendingIntent(String userId, String userName)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setClass(context, RemotePositioningActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", userName);
            ArrayList<String> list = new ArrayList<String>();
            list.add(userId);
            intent.putStringArrayListExtra("com.hihonor.parentcontrol.Extra.locationUsrs", list);

            // 设置PendingIntent
            return PendingIntent.getActivity(context, userId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
        }

        private String getLocationText()
        {
            return StringMasker.selectDisplayName(displayName, userName);
        }

        /**
         * First schedules showNotification 10 s ahead on the main looper. With a non-empty userId,
         * it then looks up the bound nickname, drops that pending post and shows at once, so only
         * one notification results. With a null or empty userId it returns early, and only the
         * delayed post remains; it fires after 10 s with displayName still "".
         */
        public void send()
        {
            //10s后弹出提示框
            handler.postDelayed(() -> showNotification(), 10000);
            if (userId != null && !"".equals(userId))
            {
                String displayName = BindAccountDbHelper.getInstance().getBindNickName(userId);
                if (displayName != null)
                {
                    this.displayName = displayName;
                }
            }
            else
            {
                Logger2.error(TAG, "send ->> fail for userId:" + StringMasker.mask(userId));
                return;
            }

            // 用户ID有效时立即显示
            handler.removeCallbacksAndMessages(null);
            showNotification();
        }
    }
}
