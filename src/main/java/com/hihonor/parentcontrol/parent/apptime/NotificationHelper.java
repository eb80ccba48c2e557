/*
 * Builds and posts the app's notifications through static helpers, so no instance is needed. Every
 * builder comes from createBuilder, which on API 26 and later sets up the app's notification
 * channel once per process. Plain text notifications may carry a tag or a tap PendingIntent, and
 * cancelNotification removes them by the same tag and id. Two request notifications add action
 * buttons. An unbind request has agree and disagree buttons that start LocationOperateService. An
 * agreement notice first records the agreement and then opens WaitAgreeActivity.
 * startForegroundNotification supplies the notification for a foreground service.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.screen.ImageDecodeUtils;
import com.hihonor.parentcontrol.parent.datastructure.NotificationDataBean;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;
import com.hihonor.parentcontrol.parent.service.LocationOperateService;
import com.hihonor.parentcontrol.parent.ui.activity.WaitAgreeActivity;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;

public class NotificationHelper {
    private static final String TAG = "k";
    /**
     * The flag is static, so the channel setup in createBuilder runs at most once until the
     * process restarts.
     */
    private static boolean channelCreated = false;

    /**
     * Actions are appended in argument order, which is the order their buttons appear, and the
     * same builder is returned for chaining.
     */
    private static Notification.Builder addActions(Notification.Builder builder,
                                                   Notification.Action... actions) {
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        return builder;
    }

    /**
     * Content text is set only when text is non-null. When isProminent is true, the priority,
     * defaults and ticker are set for a prominent alert. Tapping the notification dismisses it.
     */
    private static Notification.Builder buildBaseNotification(Context context, String title,
                                                              String text, Icon icon, boolean isProminent) {
        Notification.Builder builder = createBuilder(context);
        builder.setContentTitle(title);
        if (text != null) {
            builder.setContentText(text);
        }
        builder.setSmallIcon(icon);
        // The expanded style repeats the text, so long messages are shown in full when the
        // notification is expanded.
        builder.setStyle(new Notification.BigTextStyle().bigText(text));
        if (isProminent) {
            builder.setPriority(2);
            builder.setTicker(title);
            builder.setDefaults(2);
        }
        builder.setAutoCancel(true);
        return builder;
    }

    private static PendingIntent buildAgreeIntent(Context context, PushMessageInfo pushMessageInfo) {
        Intent intent = new Intent(context, WaitAgreeActivity.class);
        intent.putExtra("userId", pushMessageInfo.getFromUserId());
        intent.putExtra("userName", pushMessageInfo.getFromUsername());
        intent.putExtra("isAgree", true);
        // Request code 0 is used on every call, and extras are not part of how the system matches
        // PendingIntents. So each call targets the same PendingIntent as the previous one, and the
        // flags decide what happens to its extras.
        return PendingIntent.getActivity(context, 0, intent, 201326592);
    }

    private static Notification.Action buildAction(Icon icon, String title, PendingIntent pendingIntent) {
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * This differs from buildBaseNotification: the launcher icon is fixed, the ticker is set even
     * when not prominent, and the expanded view also repeats the title.
     */
    private static Notification buildNotification(Context context, String title, String text,
                                                  boolean isProminent) {
        Notification.Builder builder = createBuilder(context);

        builder.setContentTitle(title);
        if (text != null) {
            builder.setContentText(text);
        }
        builder.setSmallIcon(
                ImageDecodeUtils.drawableToIcon(context.getResources().getDrawable(R.drawable.ic_launcher)));
        if (isProminent) {
            builder.setPriority(2);
            builder.setDefaults(2);
        }
        builder.setTicker(title);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        return builder.build();
    }

    private static PendingIntent buildServiceIntent(Context context,
                                                    NotificationDataBean notificationDataBean, int notifyId, String action) {
        Intent intent = new Intent(context, LocationOperateService.class);
        // A null bean leaves the intent with only its package and action, so the service receives
        // no user or notification id.
        if (notificationDataBean != null) {
            intent.putExtra("userName", notificationDataBean.getUsrName());
            intent.putExtra("userId", notificationDataBean.getUsrID());
            intent.putExtra("extra_times", notificationDataBean.getNotifyTimes());
            intent.putExtra("extra_notify_orig_content", notificationDataBean.getNotifyContent());
            intent.putExtra("extra_notify_id", notifyId);
        }
        intent.setPackage(context.getPackageName());
        // The action is part of PendingIntent matching, so the agree and disagree intents stay
        // separate although both use request code 0.
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, 201326592);
    }

    /**
     * Disagree is added before agree, which fixes the button order. Both intents carry notifyId so
     * the service can cancel this notification.
     */
    private static Notification buildUnbindNotification(Context context, String title, String text,
                                                        int notifyId, NotificationDataBean notificationDataBean, boolean isProminent) {
        // One launcher icon serves as the small icon and as the icon of both buttons.
        Icon icon = ImageDecodeUtils.drawableToIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
        Notification.Builder builder = buildBaseNotification(context, title, text, icon, isProminent);
        PendingIntent disagreeIntent = buildServiceIntent(context, notificationDataBean, notifyId, "action_disagree_unbind_req");
        Notification.Action disagreeAction = buildAction(icon, context.getResources().getString(R.string.btn_disagree), disagreeIntent);
        PendingIntent agreeServiceIntent = buildServiceIntent(context, notificationDataBean, notifyId, "action_agree_unbind_req");
        addActions(builder, disagreeAction, buildAction(icon,
                context.getResources().getString(R.string.btn_agree), agreeServiceIntent));
        return builder.build();
    }

    /**
     * The tag must match the one used when posting. A null tag cancels the untagged notification
     * with id notifyId.
     */
    public static void cancelNotification(Context context, String tag, int notifyId) {
        if (context == null) {
            Logger2.error(TAG, "cancelNotification() -> context is null");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (tag == null) {
            notificationManager.cancel(notifyId);
        } else {
            notificationManager.cancel(tag, notifyId);
        }
    }

    private static Notification.Builder createBuilder(Context context) {
        // Channels do not exist below API 26, so a plain builder is returned.
        if (Build.VERSION.SDK_INT < 26) {
            return new Notification.Builder(context);
        }
        // This removes the channel and group that use the package name as their id, then creates
        // "high_level_channel" named after the app.
        if (!channelCreated && (context.getSystemService("notification") instanceof NotificationManager)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            notificationManager.deleteNotificationChannel("com.hihonor.parentcontrol.parent");
            notificationManager.deleteNotificationChannelGroup("com.hihonor.parentcontrol.parent");
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "high_level_channel", context.getResources().getString(R.string.app_name), 4));
            channelCreated = true;
        }
        // setChannelId replaces the id given to the constructor, so notifications go to
        // "high_level_channel".
        return new Notification.Builder(context, "com.hihonor.parentcontrol.parent").setChannelId("high_level_channel");
    }

    public static void sendCheckAgreeNotification(Context context, PushMessageInfo pushMessageInfo) {
        if (context == null || pushMessageInfo == null) {
            Logger2.error(TAG, "makeCheckAgreeNotification param is error");
            return;
        }
        Logger2.debug(TAG, "makeCheckAgreeNotification command: " + pushMessageInfo.toDataMaskString());
        // The agreement is stored before anything is built, so it is kept even when no
        // notification manager is available.
        ContractUtils.setAgreement(pushMessageInfo.getFromUserId(), true);
        Logger2.warn(TAG, "makeCheckAgreeNotification set contract agree");
        StringBuilder sb = new StringBuilder(0);
        String fromUsername = pushMessageInfo.getFromUsername();
        String fromNickName = pushMessageInfo.getFromNickName();
        // How the display name is formed: nickname "Kid" with username "u1" gives "Kid(u1)", an
        // empty nickname gives "u1", and a null username counts as "".
        if (fromUsername == null) {
            fromUsername = "";
        }
        if (fromNickName == null || "".equals(fromNickName)) {
            fromNickName = fromUsername;
        } else {
            fromNickName = fromNickName + "(" + fromUsername + ")";
        }
        sb.append(context.getResources().getString(R.string.agree_config_content, fromNickName));
        String title = context.getResources().getString(R.string.contract_strategy);
        Icon icon = ImageDecodeUtils.drawableToIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
        Notification.Builder builder = buildBaseNotification(context, title, sb.toString(), icon, true);
        PendingIntent agreeIntent = buildAgreeIntent(context, pushMessageInfo);
        // Tapping the body and pressing the Check button fire the same PendingIntent.
        builder.setContentIntent(agreeIntent);
        builder.addAction(new Notification.Action.Builder(ImageDecodeUtils.drawableToIcon(
                context.getResources().getDrawable(R.drawable.ic_launcher)), context.getResources().getString(R.string.btn_check), agreeIntent).build());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            // The id 1007 is fixed, so a newer agreement notice replaces one still shown.
            notificationManager.notify(1007, builder.build());
        }
    }

    public static void sendUnBindActionNotification(Context context, String title, String text,
                                                    NotificationDataBean notificationDataBean) {
        if (context == null) {
            Logger2.error(TAG, "notifyUnBindActionNotification() -> context is null");
            return;
        }
        // 1006 is both the posting id and the id put into the button intents, and a new unbind
        // request replaces one still shown.
        Notification notification = buildUnbindNotification(context, title, text, 1006, notificationDataBean, true);
        ((NotificationManager) context.getSystemService("notification")).notify(1006, notification);
    }

    public static void sendNotification(Context context, int notifyId, String title, String text) {
        if (context == null) {
            Logger2.error(TAG, "sendNotification() -> context is null");
        } else {
            // This behaves like the tagged variant with a null tag, so cancelNotification with a
            // null tag and the same id removes it.
            sendNotificationWithTag(context, null, notifyId, title, text);
        }
    }

    public static void sendNotificationWithTag(Context context, String tag, int notifyId, String title,
                                               String text) {
        if (context == null) {
            Logger2.error(TAG, "sendNotification() -> context is null");
            return;
        }
        Notification notification = buildNotification(context, title, text, true);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService("notification");
        // A tagged notification is identified by tag and id together, so one id can be reused
        // under different tags.
        if (tag == null) {
            notificationManager.notify(notifyId, notification);
        } else {
            notificationManager.notify(tag, notifyId, notification);
        }
    }

    public static void sendNotificationWithIntent(Context context, String tag, int notifyId, String title,
                                                  String text, PendingIntent pendingIntent) {
        if (context == null) {
            Logger2.error(TAG, "sendNotification() -> context is null");
            return;
        }
        Notification notification = buildNotification(context, title, text, true);
        // A null pendingIntent means this method sets no content intent on the notification.
        if (pendingIntent != null) {
            notification.contentIntent = pendingIntent;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (tag == null) {
            notificationManager.notify(notifyId, notification);
        } else {
            notificationManager.notify(tag, notifyId, notification);
        }
    }

    public static void startForegroundNotification(Service service, String title, String text) {
        if (service == null) {
            Logger2.error(TAG, "startForeground() -> service is null");
        } else {
            // The foreground notification uses id 1000, and passing false for isProminent leaves
            // its priority and defaults unchanged.
            service.startForeground(1000, buildNotification(service, title, text, false));
        }
    }
}
