package com.hihonor.parentcontrol.parent.callback;

/**
 * Runs the place-alert rule actions of AlarmRuleIntentService, keyed by the rule's row id.
 */
public interface PermissionChecker {
    boolean setNextAlarm(int alarmRuleId);
    boolean cancelAlarm(int alarmRuleId, String userId);
    boolean setAlarm(int alarmRuleId);
}
