package com.hihonor.parentcontrol.parent.view;

import android.graphics.drawable.Drawable;

import com.hihonor.parentcontrol.parent.event.UsageStatEvent;

/**
 * For application icon.
 *
 */
public interface AppIconView extends BaseView {
    /**
     * Sets the icon of an application.
     *
     * @param packageName String
     * @param icon Drawable
     */
    void setAppIcon(String packageName, Drawable icon);

    /**
     * Shows the usage statistics.
     *
     * @param statEvent UsageStatEvent
     */
    void showScreen(UsageStatEvent statEvent);

    /**
     * Sets the icon count.
     *
     * @param count count
     */
    void setIconCount(int count);
}
