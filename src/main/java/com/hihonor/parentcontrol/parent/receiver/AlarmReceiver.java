package com.hihonor.parentcontrol.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.service.AlarmRuleIntentService;
import com.hihonor.parentcontrol.parent.service.LocationAlertService;

import java.util.List;

/**
 * Receives the alarm of a place alert rule (set by LocationAlarmManager). It schedules the rule's
 * next alarm and, when the rule is switched on, starts LocationAlertService to check where the
 * child is.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    public static final String ACTION_LOCATION_ALERT = "receiver.AlarmReceiver.action_location_alert";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !ACTION_LOCATION_ALERT.equals(intent.getAction())) {
            return;
        }
        int alarmRuleId = intent.getIntExtra("alarmRuleId", -1);
        String userId = intent.getStringExtra("userId");
        Logger2.info(TAG, "onReceive ->> alarmRuleId=" + alarmRuleId);
        if (alarmRuleId == -1 || TextUtils.isEmpty(userId)) {
            return;
        }
        List<AlertRule> rules = AlertRuleDbHelper.getInstance().getRuleById(context, alarmRuleId);
        if (rules.isEmpty()) {
            Logger2.warn(TAG, "onReceive ->> rule no longer exists.");
            return;
        }
        AlarmRuleIntentService.start(context, "alarm.setNext", alarmRuleId, userId);
        if (rules.get(0).getAlertSwitch() != 1) {
            return;
        }
        Intent service = new Intent(context, LocationAlertService.class);
        service.putExtra("alarmRuleId", alarmRuleId);
        service.putExtra("userId", userId);
        ContextCompat.startForegroundService(context, service);
    }
}
