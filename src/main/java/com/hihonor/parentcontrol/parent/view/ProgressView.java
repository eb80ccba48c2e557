package com.hihonor.parentcontrol.parent.view;

/**
 * ProgressView.
 *
 */
public interface ProgressView extends BaseView {
    /**
     * Shows all.
     */
    void showAll();

    /**
     * Shows none.
     */
    void showNone();

    /**
     * Shows a tip.
     */
    void showTip();

    /**
     * On retry.
     */
    void onRetry();

    /**
     * Closes the page.
     */
    void dismiss();
}
