/*
 * Builds and posts high-importance notifications for ProtectionMode cases. buildNotification
 * registers a channel keyed by the mode, with the mode's title and an android.resource sound URI,
 * then builds an auto-cancel notification with big text style. The anti-fraud and anti-lost
 * senders take ids from static counters that start at each mode's id and rise by one per post, so
 * their notifications stack; the no-action sender uses the mode id or the hash of a caller-given
 * id, so repeats replace each other. formatCoordinate renders decimal degrees as
 * degree-minute-second text for anti-lost messages.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;

import java.util.Locale;

/**
 * 通知类
 *
 */
public class NotificationPresenter {
    /**
     * Post-incremented on each anti-fraud send; lives as long as the class is loaded in the
     * process.
     */
    private static int antiFraudNotificationId = ProtectionMode.ANTI_FRAUD.getId();

    /**
     * Same scheme as antiFraudNotificationId, for anti-lost sends.
     */
    private static int antiLostNotificationId = ProtectionMode.ANTI_LOST.getId();

    /**
     * 构建通知
     *
     * @param context 上下文
     * @param mode    通知类型
     * @param content 通知内容
     * @return 通知
     */
    private static Notification buildNotification(Context context, ProtectionMode mode, String content) {
        // Creating a channel whose id already exists keeps its sound, vibration and importance;
        // only the name is updated.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // A mode outside the switch cases gives null, which leaves the channel without sound.
        Uri alarmSound = getSoundUri(context, mode);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(mode.getKey(), context.getResources().getString(
                mode.getTitleResId()), importance);
        channel.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
        return new Notification.Builder(context)
                .setAutoCancel(true)
                .setChannelId(mode.getKey())
                .setContentTitle(context.getResources().getString(mode.getTitleResId()))
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new Notification.BigTextStyle())
                .build();
    }

    /**
     * 将坐标格式化为度分秒
     *
     * @param coordinate 坐标
     * @return 格式化后坐标
     */
    public static String formatCoordinate(double coordinate) {
        // Example: 39.9042 gives degree 39, minutes 54.252, minute 54, seconds 0.252 × 60 = 15.12,
        // so "39°54'15.12\"". The int cast truncates toward zero, so -39.9042 gives
        // "-39°54'15.12\"", and a value between -1 and 0 shows no sign; callers add the hemisphere
        // word.
        int degree = (int) coordinate;
        double minutesWithFraction = (coordinate - degree) * 60;
        int minute = (int) minutesWithFraction;
        final int decimalPlaces = 2;
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        String second = String.format(Locale.ENGLISH, "%." + decimalPlaces + "f",
                Math.abs((minutesWithFraction - minute) * 60));
        return degree + "°" + Math.abs(minute) + "'" + second + "\"";
    }

    private static Uri getSoundUri(Context context, ProtectionMode mode) {
        Uri alarmSound = null;
        switch (mode) {
            case ANTI_FRAUD:
                alarmSound = Uri.parse("android.resource://" +
                        context.getPackageName() +
                        "/" + ProtectionMode.ANTI_FRAUD.getSoundResId());
                break;
            case ANTI_LOST:
                alarmSound = Uri.parse("android.resource://" +
                        context.getPackageName() +
                        "/" + ProtectionMode.ANTI_LOST.getSoundResId());
                break;
            case NO_ACTION:
                alarmSound = Uri.parse("android.resource://" +
                        context.getPackageName() +
                        "/" + ProtectionMode.NO_ACTION.getSoundResId());
                break;
            default:
                break;
        }
        return alarmSound;
    }

    /**
     * 发送防诈骗通知
     *
     * @param context 上下文
     * @param info    通知类型
     * @param contentText 通知内容
     */
    public static void sendAntiFraudNotification(Context context, ProtectionMode info, String contentText) {
        // Nothing is posted when context or mode is null or the text is empty.
        if (context == null || info == null || TextUtils.isEmpty(contentText)) {
            Logger2.warn("NotificationPresenter", "context or info or contentText is empty in sendAntiFraudNtf.");
            return;
        }
        Logger2.info("NotificationPresenter", "sendAntiFraudNtf id = " + antiFraudNotificationId);
        Notification notification = buildNotification(context, info, contentText);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(antiFraudNotificationId++,
                notification);
    }

    /**
     * 发送防丢失通知
     *
     * @param context 上下文
     * @param name    学生名
     * @param targetName 位置名
     * @param locationType 位置类型
     * @param longitude  经度
     * @param latitude 纬度
     * @param fenceAlert 提醒类型
     */
    public static void sendAntiLostNotification(Context context, String name, String targetName,
                                                int locationType, double longitude, double latitude, String fenceAlert) {
        String contentText;
        // "geofence_ex_remind" selects the ex_ strings; any other or empty value uses the plain
        // ones.
        if (!TextUtils.isEmpty(fenceAlert) && fenceAlert.equals("geofence_ex_remind")) {
            // Exactly 0,0 is treated as no fix and gives the failed text with name and type only.
            // Otherwise only values above 0 choose north or east, so a latitude of exactly 0
            // beside a non-zero longitude is labelled south.
            contentText = latitude == 0 && longitude == 0
                    ? context.getResources().getString(R.string.ex_anti_lost_failed_ntf, name, String.valueOf(locationType))
                    : context.getResources().getString(R.string.ex_anti_lost_ntf, name,
                    String.valueOf(locationType), targetName, latitude > 0 ? context.getResources().getString(R.string.north_latitude)
                            : context.getResources().getString(R.string.south_latitude), formatCoordinate(latitude),
                    longitude > 0 ? context.getResources().getString(R.string.east_longitude)
                            : context.getResources().getString(R.string.west_longitude), formatCoordinate(longitude));
        } else {
            contentText = latitude == 0 && longitude == 0
                    ? context.getResources().getString(R.string.anti_lost_failed_ntf, name, String.valueOf(locationType))
                    : context.getResources().getString(R.string.anti_lost_ntf, name,
                    String.valueOf(locationType), targetName, latitude > 0 ? context.getResources().getString(R.string.north_latitude)
                            : context.getResources().getString(R.string.south_latitude), formatCoordinate(latitude),
                    longitude > 0 ? context.getResources().getString(R.string.east_longitude)
                            : context.getResources().getString(R.string.west_longitude), formatCoordinate(longitude));
        }
        // The anti-lost mode is always used, so these share one channel and sound.
        Notification notification = buildNotification(context, ProtectionMode.ANTI_LOST, contentText);
        // instanceof also rejects a null service; only then is the counter used and advanced.
        if (context.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager) {
            Logger2.info("NotificationPresenter", "sendAntiLostNtf id = " + antiLostNotificationId);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(antiLostNotificationId++, notification);
        }
    }

    /**
     * 发送无操作通知
     *
     * @param context 上下文
     * @param info 通知类型
     * @param contentText 通知内容
     * @param notifyID 通知ID
     */
    public static void sendNoActionNotification(Context context, ProtectionMode info, String contentText, String notifyID) {
        // Same guard as the anti-fraud sender.
        if (context == null || info == null || TextUtils.isEmpty(contentText)) {
            Logger2.warn("NotificationPresenter", "context or info or contentText is empty in sendNoActionNtf.");
            return;
        }
        Notification notification = buildNotification(context, info, contentText);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (TextUtils.isEmpty(notifyID)) { // 未指定ID时使用默认ID
            // Without notifyID every post of a mode uses info.getId(), so each replaces the
            // previous one of that mode.
            notificationManager.notify(info.getId(), notification);
        } else { // 相同ID的通知会被替换
            // String hashCode is fixed for a given string, so the same notifyID always replaces
            // its earlier notification; two different strings with equal hashes also replace each
            // other.
            int id = notifyID.hashCode();
            notificationManager.notify(id, notification);
            Logger2.info("NotificationPresenter", "sendNoActionNtf id = " + id);
        }
    }
}
