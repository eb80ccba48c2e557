package com.hihonor.parentcontrol.parent.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.hihonor.parentcontrol.parent.behavior.AlertAlarmBehavior;
import com.hihonor.parentcontrol.parent.callback.PermissionChecker;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * Alarm rule intent service
 */
public class AlarmRuleIntentService extends IntentService {
    private static final String TAG = "AlarmRuleIntentService";

    private PermissionChecker alarmRuleManager;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public AlarmRuleIntentService() {
        // IntentService handles intents one at a time on this worker thread and stops itself when
        // the queue is empty.
        super("AlarmRuleIntentService");
        alarmRuleManager = new AlertAlarmBehavior();
    }

    /**
     * Sends one action for a place alert rule: "alarm.set" uploads the rule (all rules for an id of
     * 0 or less) to the child, "alarm.setNext" schedules its next alarm and "alarm.delete" cancels
     * it. alarmRuleId is the rule's row id.
     */
    public static void start(Context context, String action, int alarmRuleId, String userId) {
        Intent intent = new Intent(context, AlarmRuleIntentService.class);
        intent.setAction(action);
        intent.putExtra("alarmRuleId", alarmRuleId);
        intent.putExtra("userId", userId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        int alarmRuleId = -1;
        String userId = "";
        // If reading the extras fails, the defaults stay: rule id -1 and an empty user id.
        try {
            alarmRuleId = intent.getIntExtra("alarmRuleId", -1);
            // This returns null when the extra is absent, so userId may be null despite the empty
            // default.
            userId = intent.getStringExtra("userId");
        } catch (BadParcelableException exception) {
            Logger2.error(TAG, "onHandleIntent -> BadParcelableException");
        }
        Logger2.debug(TAG, "action=" + action + ", alertRuleId=" + alarmRuleId);

        // The return values of these calls are ignored. Only the delete action passes the user id.
        if ("alarm.set".equals(action)) {
            alarmRuleManager.setAlarm(alarmRuleId);
        } else if ("alarm.setNext".equals(action)) {
            alarmRuleManager.setNextAlarm(alarmRuleId);
        } else if ("alarm.delete".equals(action)) {
            alarmRuleManager.cancelAlarm(alarmRuleId, userId);
        } else {
            Logger2.warn(TAG, "onHandleIntent -> unknown action : " + action);
        }
    }
}
