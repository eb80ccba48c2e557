/*
 * Reads and writes per-user preferences for the no-response feature: an enforce-remind switch, a
 * default flag, an on/off switch, and a reminder hour and minute. Every value goes through
 * SharedPreferencesUtils under a user id and a fixed key. Methods without a userId parameter use
 * the account currently selected in AccountLoginClient, looked up on each call. The ForUser
 * variants and getEnforceRemindSwitch take the id explicitly.
 */
package com.hihonor.parentcontrol.parent.apptime;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

/**
 * There is a single eager instance with no fields, so all state lives in the preferences.
 */
public class NoResponseConfig {
    private static final NoResponseConfig INSTANCE = new NoResponseConfig();

    private NoResponseConfig() {
    }

    /**
     * This is called on each access, so changing the selected account switches which user's values
     * are read and written.
     */
    private String getCurrentUserId() {
        return AccountLoginClient.getInstance().getSelectedAccountId();
    }

    public static NoResponseConfig getInstance() {
        return INSTANCE;
    }

    /**
     * userId is the user id under which the value is stored.
     */
    public boolean getEnforceRemindSwitch(String userId, boolean defaultValue) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), userId, "no_response_enforce_remind_switch", defaultValue);
    }

    public boolean getCurrentEnforceRemindSwitch(boolean defaultValue) {
        // This uses the same key as getEnforceRemindSwitch, applied to the selected account.
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(),
                getCurrentUserId(), "no_response_enforce_remind_switch", defaultValue);
    }

    public boolean getDefaultFlag(boolean defaultValue) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_default_flag", defaultValue);
    }

    /**
     * The value is read under the selected account; setSwitchForUser writes the same key for a
     * named user.
     */
    public boolean getSwitch(boolean defaultValue) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_switch", defaultValue);
    }

    /**
     * -1 means "not stored", so a stored -1 cannot be told apart and the caller's default is
     * returned. Stored 22 gives 22; absent gives defaultHour.
     */
    public int getTimeHour(int defaultHour) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_hour");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : defaultHour;
    }

    /**
     * This follows the same rule, where -1 means absent, as getTimeHour, but for the given user
     * instead of the selected one.
     */
    public int getTimeHourForUser(String userId, int defaultHour) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), userId, "no_response_time_hour");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : defaultHour;
    }

    /**
     * Minutes follow the hour's rule: a stored 30 gives 30, and an absent value gives
     * defaultMinute.
     */
    public int getTimeMinute(int defaultMinute) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_minute");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : defaultMinute;
    }

    public int getTimeMinuteForUser(String userId, int defaultMinute) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), userId, "no_response_time_minute");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : defaultMinute;
    }

    /**
     * This writes only for the selected account, and the value is read back by
     * getCurrentEnforceRemindSwitch, or by getEnforceRemindSwitch with that account's id.
     */
    public void setEnforceRemindSwitch(boolean enabled) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_enforce_remind_switch", enabled);
    }

    public void setDefaultFlagForUser(String userId, boolean defaultFlag) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), userId, "no_response_default_flag", defaultFlag);
    }

    /**
     * setDefaultFlag and setDefaultFlagForUser share one key and differ only in which user id they
     * write under.
     */
    public void setDefaultFlag(boolean defaultFlag) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_default_flag", defaultFlag);
    }

    public void setSwitchForUser(String userId, boolean enabled) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), userId, "no_response_switch", enabled);
    }

    public void setSwitch(boolean enabled) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_switch", enabled);
    }

    /**
     * Any int is stored as given; storing -1 makes later reads return the caller's default.
     */
    public void setTimeHour(int hour) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_hour", hour);
    }

    public void setTimeHourForUser(String userId, int hour) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), userId, "no_response_time_hour", hour);
    }

    public void setTimeMinute(int minute) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_minute", minute);
    }

    public void setTimeMinuteForUser(String userId, int minute) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), userId, "no_response_time_minute", minute);
    }
}
