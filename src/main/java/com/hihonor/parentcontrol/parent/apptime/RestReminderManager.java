package com.hihonor.parentcontrol.parent.apptime;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.datastructure.RestReminderInfo;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

/**
 * Rest reminder manager
 */
public class RestReminderManager {
    private RestReminderManager() {
    }

    /**
     * Every read and write is keyed by the currently selected account, so switching accounts
     * changes which stored values are used.
     */
    private String getCurrentUserId() {
        return AccountLoginClient.getInstance().getSelectedAccountId();
    }

    /**
     * get RestReminderManager instance
     *
     * @return RestReminderManager
     */
    public static RestReminderManager getInstance() {
        // The holder class is loaded on first access, so the JVM's class initialization creates
        // the instance once and lazily.
        return InstanceHolder.instance;
    }

    /**
     * get the setting info of rest reminder by sp
     *
     * @return RestReminderInfo
     */
    public RestReminderInfo getRestReminderInfo() {
        // Each field is read from storage separately, so a write happening at the same time can
        // show up in some fields and not others.
        RestReminderInfo restReminderInfo = new RestReminderInfo();
        restReminderInfo.setRestReminderSwitchStatus(isRestReminderSwitchOn());
        restReminderInfo.setSingleUseTimeIndex(getSingleUseTimeIndex());
        restReminderInfo.setIntervalUseTimeIndex(getIntervalUseTimeIndex());
        restReminderInfo.setFiveMinutesDelay(isFiveMinutesDelay());
        return restReminderInfo;
    }

    /**
     * get 5 minutes delay switch status
     *
     * @return 5 minutes delay switch status
     */
    public boolean isFiveMinutesDelay() {
        // Defaults to on when nothing is stored for the user.
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(),
                getCurrentUserId(), "five_minutes_delay_switch", true);
    }

    /**
     * get interval use time index
     *
     * @return interval use time index
     */
    public int getIntervalUseTimeIndex() {
        int intervalUseTimeIndex = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(),
                getCurrentUserId(), "rest_reminder_interval_use_time");
        // -1 means no value is stored for the user. A stored -1 is also replaced by the default
        // index 2.
        if (intervalUseTimeIndex == -1) {
            intervalUseTimeIndex = 2;
        }
        return intervalUseTimeIndex;
    }

    /**
     * get rest remind switch status
     *
     * @return rest remind switch status
     */
    public boolean isRestReminderSwitchOn() {
        // Defaults to off when nothing is stored for the user.
        return SharedPreferencesUtils.getBooleanValueForUserOrDefault(AppContextHolder.getAppContext(),
                getCurrentUserId(), "rest_reminder_switch", false);
    }

    /**
     * get single use time index
     *
     * @return single use time index
     */
    public int getSingleUseTimeIndex() {
        int singleUseTimeIndex = SharedPreferencesUtils.getIntValueForUserOrMinusOne(AppContextHolder.getAppContext(),
                getCurrentUserId(), "rest_reminder_single_use_time");
        if (singleUseTimeIndex == -1) {
            singleUseTimeIndex = 2;
        }
        return singleUseTimeIndex;
    }

    /**
     * set rest remind info
     *
     * @param restReminderInfo {@link RestReminderInfo}
     */
    public void setRestReminderInfo(RestReminderInfo restReminderInfo) {
        // restReminderInfo is dereferenced directly and must not be null. The four values are
        // stored one at a time.
        setRestReminderSwitchStatus(restReminderInfo.getRestReminderSwitchStatus());
        setSingleUseTimeIndex(restReminderInfo.getSingleUseTimeIndex());
        setIntervalUseTimeIndex(restReminderInfo.getIntervalUseTimeIndex());
        setFiveMinutesDelay(restReminderInfo.isFiveMinutesDelay());
    }

    /**
     * set 5 minutes delay
     *
     * @param isDelay isDelay
     */
    public void setFiveMinutesDelay(boolean isDelay) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(),
                "five_minutes_delay_switch", isDelay);
    }

    /**
     * set interval use time index
     *
     * @param index index
     */
    public void setIntervalUseTimeIndex(int index) {
        // The index is stored without a range check. Storing -1 reads back as 2.
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(),
                "rest_reminder_interval_use_time", index);
    }

    /**
     * set rest remind switch status
     *
     * @param isRestReminderStartUp isRestReminderStartUp
     */
    public void setRestReminderSwitchStatus(boolean isRestReminderStartUp) {
        SharedPreferencesUtils.setBooleanValueForUser(AppContextHolder.getAppContext(), getCurrentUserId(),
                "rest_reminder_switch", isRestReminderStartUp);
    }

    /**
     * set single use time index
     *
     * @param index index
     */
    public void setSingleUseTimeIndex(int index) {
        SharedPreferencesUtils.setIntPreferenceForUser(AppContextHolder.getAppContext(), getCurrentUserId(),
                "rest_reminder_single_use_time", index);
    }

    private static class InstanceHolder {
        private static RestReminderManager instance = new RestReminderManager();
    }
}
