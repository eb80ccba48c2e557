package com.hihonor.parentcontrol.parent.view;

/**
 * Show something of screen.
 *
 */
public interface ScreenView extends BaseView {
    /**
     * Shows the guide.
     */
    void showGuide();

    /**
     * Hides the guide.
     */
    void hideGuide();

    /**
     * Shows the warning.
     */
    void showWarning();

    /**
     * Hides the warning.
     */
    void hideWarning();

    /**
     * Shows a tab.
     *
     * @param report tab
     */
    void showTab(int report);

    /**
     * Lock screen.
     */
    void lockScreen();
}
