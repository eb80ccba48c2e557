package com.hihonor.parentcontrol.parent.apptime;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Save the data refresh progress and the last refresh time of each user
 */

public class RefreshHelper {

    /**
     * Static and volatile so the double-checked lock in getInstance publishes a fully built object
     * to every thread.
     */
    private volatile static RefreshHelper instance;

    private RefreshHelper() {
    }

    public static RefreshHelper getInstance() {
        // The first check skips locking once created; the second, under the lock, stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (RefreshHelper.class) {
                if (instance == null) {
                    instance = new RefreshHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The maps are static, so all state is shared by every caller and keyed only by user id. This
     * one maps a user id to the time of the last update made with upgradeTime set.
     */
    private static Map<String, String> refreshValues = new HashMap<String, String>();

    private static Map<String, Boolean> usageStatFinished = new HashMap<String, Boolean>();

    private static Map<String, Boolean> appUsageFinished = new HashMap<String, Boolean>();

    private static Map<String, Boolean> strategyFinished = new HashMap<String, Boolean>();

    private static Map<String, Boolean> ratingFinished = new HashMap<String, Boolean>();

    /**
     * update App Usage
     *
     * @param usrId user id
     * @param upgradeTime whether to store the current time as refresh value
     */
    private void updateAppUsageState(String usrId, boolean upgradeTime) {
        appUsageFinished.put(usrId, true);
        if (upgradeTime) {
            // Any type can overwrite the refresh time, so the last call with upgradeTime set wins.
            refreshValues.put(usrId, TimeUtils.getCurrentDateTimeString());
        }
    }

    /**
     * update Location
     *
     * @param usrId user id
     * @param upgradeTime whether to store the current time as refresh value
     */
    private void updateLocationState(String usrId, boolean upgradeTime) {
        // Location has no finished flag, so it never affects isRefreshFinished and can only move
        // the refresh time.
        if (upgradeTime) {
            refreshValues.put(usrId, TimeUtils.getCurrentDateTimeString());
        }
    }

    /**
     * Update App Rating
     *
     * @param usrId user id
     * @param upgradeTime whether to store the current time as refresh value
     */
    private void updateRatingState(String usrId, boolean upgradeTime) {
        ratingFinished.put(usrId, true);
        Logger2.debug(RefreshHelper.class.getSimpleName(), "updateRatingState usrId = " + StringMasker.mask(usrId));
        if (upgradeTime) {
            refreshValues.put(usrId, TimeUtils.getCurrentDateTimeString());
        }
    }

    /**
     * Update Strategy state
     *
     * @param usrId user id
     * @param upgradeTime whether to store the current time as refresh value
     */
    private void updateStrategyState(String usrId, boolean upgradeTime) {
        strategyFinished.put(usrId, true);
        if (upgradeTime) {
            refreshValues.put(usrId, TimeUtils.getCurrentDateTimeString());
        }
    }

    /**
     * update Usage Stat
     *
     * @param usrId user id
     * @param upgradeTime whether to store the current time as refresh value
     */
    private void updateUsageStatState(String usrId, boolean upgradeTime) {
        usageStatFinished.put(usrId, true);
        if (upgradeTime) {
            refreshValues.put(usrId, TimeUtils.getCurrentDateTimeString());
        }
    }

    /**
     * Clear all refresh states of the user
     *
     * @param usrId user id
     */
    public void clearRefreshState(String usrId) {
        // Removing the entries, unlike a reset, makes the user count as finished again and drops
        // the stored time.
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(RefreshHelper.class.getSimpleName(), "clearRefreshState -> get null usrId");
            return;
        }
        if (usageStatFinished != null && usageStatFinished.containsKey(usrId)) {
            usageStatFinished.remove(usrId);
        }
        if (appUsageFinished != null && appUsageFinished.containsKey(usrId)) {
            appUsageFinished.remove(usrId);
        }
        if (strategyFinished != null && strategyFinished.containsKey(usrId)) {
            strategyFinished.remove(usrId);
        }
        if (ratingFinished != null && ratingFinished.containsKey(usrId)) {
            ratingFinished.remove(usrId);
        }
        if (refreshValues != null && refreshValues.containsKey(usrId)) {
            refreshValues.remove(usrId);
        }
    }

    /**
     * get Refresh Value
     *
     * @param usrId user id
     * @return the stored refresh value, or an empty string if none
     */
    public String getRefreshValue(String usrId) {
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(RefreshHelper.class.getSimpleName(), "isRefreshFinished -> get null usrId");
            return "";
        }
        if (refreshValues != null && refreshValues.containsKey(usrId)) {
            return refreshValues.get(usrId);
        }
        return "";
    }

    /**
     * Check if all data is loaded
     *
     * @param usrId user id
     * @return true if every tracked state of the user is finished
     */
    public boolean isRefreshFinished(String usrId) {
        Logger2.debug(RefreshHelper.class.getSimpleName(), "isRefreshFinished usrId = " + StringMasker.mask(usrId));
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(RefreshHelper.class.getSimpleName(), "isRefreshFinished -> get null usrId");
            // An empty id reports finished, so a caller waiting on it is not left pending.
            return true;
        }
        // A user with no entries, never reset or already cleared, counts as finished. Only a false
        // flag left by resetRefreshState blocks it. For example, after a reset followed by
        // usageStat, appUsage and strategy updates, rating is still false, so the result is false.
        boolean result = true;
        if (usageStatFinished != null && usageStatFinished.containsKey(usrId)) {
            result &= usageStatFinished.get(usrId);
        }
        if (appUsageFinished != null && appUsageFinished.containsKey(usrId)) {
            result &= appUsageFinished.get(usrId);
        }
        if (strategyFinished != null && strategyFinished.containsKey(usrId)) {
            result &= strategyFinished.get(usrId);
        }
        if (ratingFinished != null && ratingFinished.containsKey(usrId)) {
            result &= ratingFinished.get(usrId);
        }
        return result;
    }

    /**
     * Reset Refresh State
     *
     * @param usrId user id
     */
    public void resetRefreshState(String usrId) {
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(RefreshHelper.class.getSimpleName(), "resetRefreshState -> get null usrId");
            return;
        }
        Logger2.debug(RefreshHelper.class.getSimpleName(), "resetRefreshState usrId = " + StringMasker.mask(usrId));
        // The refresh time is left as it was, so getRefreshValue keeps returning the previous time
        // until an update with upgradeTime set.
        usageStatFinished.put(usrId, false);
        appUsageFinished.put(usrId, false);
        strategyFinished.put(usrId, false);
        ratingFinished.put(usrId, false);
    }

    /**
     * Update Refresh State
     *
     * @param usrId user id
     * @param type type of the finished request
     * @param upgradeTime whether to store the current time as refresh value
     */
    public void updateRefreshState(String usrId, String type, boolean upgradeTime) {
        if (TextUtils.isEmpty(usrId) || TextUtils.isEmpty(type)) {
            Logger2.error(RefreshHelper.class.getSimpleName(), "updateUsageStatState -> get null para.");
            return;
        }
        // Types must match these strings exactly. An unknown type only logs a warning and changes
        // no state.
        switch (type) {
            case "usageStat":
                updateUsageStatState(usrId, upgradeTime);
                break;
            case "appUsage":
                updateAppUsageState(usrId, upgradeTime);
                break;
            case "strategy":
                updateStrategyState(usrId, upgradeTime);
                break;
            case "requestLocation":
                updateLocationState(usrId, upgradeTime);
                break;
            case "requestRating":
                updateRatingState(usrId, upgradeTime);
                break;
            default:
                Logger2.warn(RefreshHelper.class.getSimpleName(), "updateRefreshState -> unknown type:" + type);
        }
    }
}
