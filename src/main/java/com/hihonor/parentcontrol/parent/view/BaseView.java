package com.hihonor.parentcontrol.parent.view;

/**
 * To display something.
 *
 */
public interface BaseView {
    /**
     * Whether to display loading progress.
     */
    void showLoading();

    /**
     * Whether to hide loading progress.
     */
    void hideLoading();

    /**
     * To display hint message.
     */
    void showError();

    /**
     * To run on UI.
     *
     * @param runnable the runnable
     */
    void runOnUi(Runnable runnable);
}
