/*
 * Handles alarm requests for alert rules stored in AlertRuleDbHelper. setNextAlarm reads one rule,
 * computes its next trigger from its weekdays and minute of day, and schedules it through
 * LocationAlarmManager. setAlarm uploads rules via AlertDispatcher, and cancelAlarm cancels the
 * local alarm and then re-sends the rule. If an all-rules upload runs before a parent id can be
 * obtained, this object and the database helper subscribe to the event bus and pendingAfterLogin
 * is set. onLoginSuccess then replays the upload and unsubscribes.
 */
package com.hihonor.parentcontrol.parent.behavior;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.alarm.LocationAlarmManager;
import com.hihonor.parentcontrol.parent.callback.PermissionChecker;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.AlertDispatcher;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.subscriberindex.Subscriber;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 告警表的CRUD行为
 *
 */
public class AlertAlarmBehavior implements PermissionChecker, Subscriber {

    private static final String TAG = "AlertAlarmBehavior";

    private AlertRuleDbHelper database = AlertRuleDbHelper.getInstance();

    private LocationAlarmManager alarmManager = LocationAlarmManager.getInstance();

    /**
     * Set when an all-rules upload was put off until login; cleared once onLoginSuccess has
     * replayed it.
     */
    private boolean pendingAfterLogin;

    /***
     * 获取下一次告警触发的闹钟
     *
     */
    private long getNextAlarmMills(AlertRule alarmRule) {
        AlertRule.DaySection daySection = alarmRule.getDaySection();
        if (daySection == null) {
            Logger2.error(TAG, "getNextAlarmMills -> alertRule's daySection is null");
            return -1;
        }

        // Returns -1 for a missing or empty day list; handleSetNextAlarm treats -1 as "no
        // trigger".
        List<Integer> days = daySection.getDays();
        if (days == null || days.size() == 0) {
            Logger2.error(TAG, "getNextAlarmMills -> alertRule's daySection is null");
            return -1;
        }

        int weekDayIndex = TimeUtils.getWeekDayIndex();
        // getAlarmTime is minutes after midnight. For example, 450 means 7:30, which is midnight
        // plus 27,000,000 ms.
        long firstAudioMills = TimeUtils.getMidnightMillis() + alarmRule.getAlarmTime() * 60 * 1000L;
        // Today is used only if it is one of the rule's days and today's trigger time has not yet
        // passed.
        if (days.contains(weekDayIndex) && firstAudioMills >= System.currentTimeMillis()) {
            return firstAudioMills;
        } else {
            int nextDayIndex = -1;

            // Looks for the first chosen weekday after today, up to index 7, without wrapping into
            // next week.
            for (int i = (weekDayIndex + 1); i <= 7; i++) {
                if (days.contains(i)) {
                    nextDayIndex = i;
                    break;
                }
            }

            // Sorts the rule's own list in place, so days.get(0) is the earliest weekday and
            // serves as the wrap-around target.
            Collections.sort(days);

            if (nextDayIndex == -1) {
                nextDayIndex = days.get(0);
            }

            // Example: today is 5, days are [2, 5], and the time has passed. Days 6 and 7 are not
            // chosen, so the wrap picks 2 and the result is 2 + 7 - 5 = 4 days ahead. With days
            // [5] only, the result is 7, which is the same weekday next week.
            int result = nextDayIndex > weekDayIndex ? nextDayIndex - weekDayIndex : nextDayIndex + 7
                    - weekDayIndex;

            // Adds whole days in milliseconds to today's trigger time.
            return firstAudioMills + result * 24 * 60 * 60 * 1000L;
        }
    }

    private void handleDelAlarm(Context context, int alarmRuleId, String userId) {
        // The local alarm is cancelled before the account check, so it is removed even when
        // nothing is uploaded.
        alarmManager.cancelAlarm(context, alarmRuleId, userId);

        if (AccountLoginClient.getInstance().getAccountInfo() == null) {
            return;
        }

        // Re-reads the rule from the database after cancelling and sends it to the server under
        // the given userId.
        List<AlertRule> alertRules = database.getRuleById(AppContextHolder.getAppContext(), alarmRuleId);
        if (alertRules == null) {
            return;
        }

        AlertDispatcher.getInstance()
                .sendAlertRules(userId, TraceIdGenerator.generate(), alertRules,
                        retCode -> {
                            Logger2.debug(TAG, "handleDelAlarm onResponse :" + retCode);
                            return false;
                        });
    }

    private void handleSetAlarm(Context context, int alarmRuleId) {
        List<AlertRule> list;
        // An id of 0 or less means every rule; onLoginSuccess passes -1.
        if (alarmRuleId <= 0) {
            if (database.isParentIdEmpty()) {
                // If the parent id is still missing after a refresh attempt, the upload is put
                // off. Both subscribers are registered so that a login event can trigger the
                // retry.
                if (!database.refreshParentId()) {
                    Logger2.debug(TAG, "parent id is invalid, need to re-execute after successful login.");
                    EventBusHelper.registerSubscriber(this);
                    EventBusHelper.registerSubscriber(database);
                    pendingAfterLogin = true;
                    return;
                }
            }
            list = database.getAllRules(context);
        } else {
            list = database.getRuleById(context, alarmRuleId);
        }
        if (list.isEmpty()) {
            return;
        }

        // The whole list is sent under the first rule's userId.
        String userId = list.get(0).getUserId();

        AlertDispatcher.getInstance()
                .sendAlertRules(userId, TraceIdGenerator.generate(), list, retCode -> {
                    Logger2.debug(TAG, "handleSetAlarm onResponse :" + retCode);
                    return false;
                });
    }

    private void handleSetNextAlarm(Context context, int alarmRuleId) {
        List<AlertRule> alarmRuleList = database.getRuleById(context, alarmRuleId);

        if (alarmRuleList.isEmpty()) {
            return;
        }

        AlertRule alertRule = alarmRuleList.get(0);

        long triggerAtMillis = getNextAlarmMills(alertRule);

        // -1 comes from getNextAlarmMills when the rule has no usable days.
        if (triggerAtMillis == -1) {
            Logger2.error(TAG, "handleSetNextAlarm -> get error mills");
            return;
        }
        Logger2.debug(TAG, "handleSetNextAlarm() --> RuleId=" + alertRule.getId() + ", triggerAtMillis="
                + triggerAtMillis);
        alarmManager.setAlarm(context, alertRule.getId(), alertRule.getUserId(), triggerAtMillis);
    }

    @Override
    public boolean setNextAlarm(int alarmRuleId) {
        Logger2.debug(TAG, "setNextAlert by alertRuleId:" + alarmRuleId);
        Context context = AppContextHolder.getAppContext();
        handleSetNextAlarm(context, alarmRuleId);
        // Reports true whether or not an alarm was actually scheduled.
        return true;
    }

    @Override
    public boolean setAlarm(int alarmRuleId) {
        Logger2.debug(TAG, "setAlert by alertRuleId:" + alarmRuleId);
        Context context = AppContextHolder.getAppContext();
        handleSetAlarm(context, alarmRuleId);
        // Reports false even after the upload has been requested.
        return false;
    }

    @Override
    public boolean cancelAlarm(int alarmRuleId, String userId) {
        // Nothing is cancelled without a userId, because it is needed both for the PendingIntent
        // extras and for the upload.
        if (TextUtils.isEmpty(userId)) {
            Logger2.error(TAG, "cancelAlert -> get invalid userId, alertId=" + alarmRuleId);
            return false;
        }
        Logger2.debug(TAG, "cancelAlert by alertId and userId");

        Context context = AppContextHolder.getAppContext();
        handleDelAlarm(context, alarmRuleId, userId);
        return true;
    }

    /**
     * 登录成功,用这个方法处理可能未执行的设置告警
     *
     * @param event 登录状态事件
     */
    @Subscribe(priority = Integer.MAX_VALUE - 1, threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(AccountStateEvent event) {
        // Runs on the main thread, ahead of any subscriber with a lower priority. It stays
        // registered while the deferred upload is still pending, and unregisters otherwise.
        Logger2.debug(TAG, "on login success");
        boolean isSuccess = event != null
                && event.getState() == AccountStateEvent.LoginState.SUCCESS;
        // The deferred all-rules upload is replayed only for a SUCCESS state that has account info
        // and only while one is pending.
        if (isSuccess && event.getAccountInfo() != null && pendingAfterLogin) {
            handleSetAlarm(AppContextHolder.getAppContext(), -1);
            pendingAfterLogin = false;
        }

        // Only this object is unregistered here; the database helper registered in handleSetAlarm
        // is not.
        if (!pendingAfterLogin) {
            EventBusHelper.unregisterSubscriber(this);
        }
    }
}
