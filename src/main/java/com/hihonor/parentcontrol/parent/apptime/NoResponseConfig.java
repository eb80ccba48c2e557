package com.hihonor.parentcontrol.parent.apptime;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

/**
 * Per-user preference wrapper for the no-response settings. Methods without a user argument use
 * the account that is selected at the moment of the call, not when the instance was created.
 */
public class NoResponseConfig {
    private static final NoResponseConfig INSTANCE = new NoResponseConfig();

    private NoResponseConfig() {
    }

    private String getCurrentUserId() {
        return AccountLoginClient.getInstance().getSelectedAccountId();
    }

    public static NoResponseConfig getInstance() {
        return INSTANCE;
    }

    /**
     * str is the user id under which the value is stored.
     */
    public boolean getEnforceRemindSwitch(String str, boolean z) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), str, "no_response_enforce_remind_switch", z);
    }

    public boolean getCurrentEnforceRemindSwitch(boolean z) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(),
                getCurrentUserId(), "no_response_enforce_remind_switch", z);
    }

    public boolean getDefaultFlag(boolean z) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_default_flag", z);
    }

    public boolean getSwitch(boolean z) {
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_switch", z);
    }

    /**
     * -1 means "not stored", so a stored -1 cannot be told apart and the caller's default is
     * returned. Stored 22 gives 22; absent gives i.
     */
    public int getTimeHour(int i) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_hour");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : i;
    }

    /**
     * Same -1 rule as getTimeHour, but for an explicit user id.
     */
    public int getTimeHourForUser(String str, int i) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), str, "no_response_time_hour");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : i;
    }

    public int getTimeMinute(int i) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_minute");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : i;
    }

    public int getTimeMinuteForUser(String str, int i) {
        int intValueForUserOrMinusOne = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(), str, "no_response_time_minute");
        return intValueForUserOrMinusOne != -1 ? intValueForUserOrMinusOne : i;
    }

    /**
     * Setters without a user argument write to the currently selected account. Use the ForUser
     * variants to target another account.
     */
    public void setEnforceRemindSwitch(boolean z) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_enforce_remind_switch", z);
    }

    public void setDefaultFlagForUser(String str, boolean z) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), str, "no_response_default_flag", z);
    }

    public void setDefaultFlag(boolean z) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_default_flag", z);
    }

    public void setSwitchForUser(String str, boolean z) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), str, "no_response_switch", z);
    }

    public void setSwitch(boolean z) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_switch", z);
    }

    /**
     * The hour is stored as given, with no range check here.
     */
    public void setTimeHour(int i) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_hour", i);
    }

    public void setTimeHourForUser(String str, int i) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), str, "no_response_time_hour", i);
    }

    public void setTimeMinute(int i) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(), "no_response_time_minute", i);
    }

    public void setTimeMinuteForUser(String str, int i) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), str, "no_response_time_minute", i);
    }
}
