package com.hihonor.parentcontrol.parent.view;

import android.graphics.drawable.Drawable;

import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;

/**
 * Application list.
 *
 */
public interface AppListView extends BaseView {
    /**
     * Shows the account data.
     *
     * @param account BindingAccount
     */
    void showAppData(BindingAccount account);

    /**
     * Updates the account data.
     *
     * @param account BindingAccount
     */
    void updateAppData(BindingAccount account);

    /**
     * Shows the account detail.
     *
     * @param bindingAccount BindingAccount
     */
    void showAppDetail(BindingAccount bindingAccount);

    /**
     * Sets the time.
     *
     * @param time time
     */
    void setTime(long time);

    /**
     * Sets the icon of an application.
     *
     * @param packageName package name
     * @param drawable icon
     */
    void setAppIconView(String packageName, Drawable drawable);

    /**
     * update ui.
     *
     * @param event TimeLimitEvent
     */
    void showLimit(TimeLimitEvent event);

    /**
     * Shows limit and usage data.
     *
     * @param limitEvent TimeLimitEvent
     * @param realEvent AppUsageListEvent
     */
    void showLimitUsage(TimeLimitEvent limitEvent, AppUsageListEvent realEvent);

    /**
     * Shows usage data.
     *
     * @param event AppUsageListEvent
     */
    void showUsage(AppUsageListEvent event);

    /**
     * Show more.
     */
    void showMore();

    /**
     * Hide.
     */
    void hideMore();

    /**
     * Showing the empty content.
     */
    void showEmptyState();

    /**
     * show user.
     *
     * @param userId user id.
     */
    void showUser(String userId);
}
