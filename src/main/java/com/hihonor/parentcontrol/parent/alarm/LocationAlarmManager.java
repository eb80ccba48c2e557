/*
 * Schedules and cancels exact wake-up alarms for location alert rules through the platform
 * AlarmManager, using a lazily created singleton. setAlarm and cancelAlarm both get their
 * broadcast PendingIntent from createPendingIntent, with the rule id as its request code, so a
 * cancel matches the alarm that an earlier set registered for the same rule. cancelAlarm also
 * sends a stop action to LocationAlertService.
 */
package com.hihonor.parentcontrol.parent.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.service.LocationAlertService;

/**
 * 位置闹钟管理类，负责管理闹钟的新增与删除
 *
 */
public class LocationAlarmManager {
    private static final String TAG = "LocationAlarmManager";

    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads never see a
     * partly built instance.
     */
    private static volatile LocationAlarmManager instance;

    private LocationAlarmManager() {
    }

    public static LocationAlarmManager getInstance() {
        if (instance == null) {
            synchronized (LocationAlarmManager.class) {
                if (instance == null) {
                    instance = new LocationAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消当前的闹钟
     *
     * @param context Context
     * @param alarmRuleId int
     * @param userId String
     */
    public void cancelAlarm(Context context, int alarmRuleId, String userId) {
        // -1 is treated as "no rule". userId is not checked here, unlike in setAlarm.
        if (context == null || alarmRuleId == -1) {
            Logger2.error(TAG, "cancelAlarm ->> get null parameter.");
            return;
        }

        Logger2.debug(TAG, "cancelAlarm ->> alertRuleId=" + alarmRuleId + ", userId=" + userId);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so this cancels the rule's alarm even if userId
        // differs from the value that was scheduled.
        alarmManager.cancel(createPendingIntent(context, alarmRuleId, userId));

        Intent intent = new Intent(context, LocationAlertService.class);
        intent.setAction("service.LocationAlertService.action_stop_alert");
        // Cancelling the alarm does not stop an alert that is already running, so the service is
        // told to stop it too.
        context.startService(intent);
    }

    private PendingIntent createPendingIntent(Context context, int alarmRuleId, String userId) {
        Intent intent = new Intent("receiver.AlarmReceiver.action_location_alert");
        intent.setComponent(new ComponentName(context, "com.hihonor.parentcontrol.parent.receiver.AlarmReceiver"));
        intent.putExtra("alarmRuleId", alarmRuleId);
        intent.putExtra("userId", userId);
        // The request code keeps one PendingIntent per rule. FLAG_UPDATE_CURRENT refreshes the
        // extras, so scheduling rule 5 again with a new userId reuses request code 5 and carries
        // the new userId.
        return PendingIntent.getBroadcast(context, alarmRuleId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 新建闹钟
     *
     * @param context       Context
     * @param alarmRuleId   int
     * @param userId        String
     * @param mills         long
     */
    public void setAlarm(Context context, int alarmRuleId, String userId, long mills) {
        if (context == null || alarmRuleId == -1 || userId == null) {
            Logger2.error(TAG, "setAlarm ->> get null parameter.");
            return;
        }

        Logger2.debug(TAG, "setAlarm ->> alertRuleId=" + alarmRuleId);

        PendingIntent pendingIntent = createPendingIntent(context, alarmRuleId, userId);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier schedule for this rule before the new one is set.
        alarmManager.cancel(pendingIntent);
        // mills is a wall-clock epoch time, and RTC_WAKEUP wakes the device when it is reached.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, mills, pendingIntent);
    }
}
