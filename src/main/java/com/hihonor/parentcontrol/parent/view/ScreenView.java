package com.hihonor.parentcontrol.parent.view;

/**
 * Show something of screen.
 *
 */
public interface ScreenView extends BaseView {
    /**
     * Opens the main screen.
     */
    void openMainScreen();

    /**
     * Shows the login progress.
     */
    void showLoginProgress();

    /**
     * Hides the progress bar.
     */
    void hideProgress();

    /**
     * Shows the login success text.
     */
    void showLoginSuccess();

    /**
     * Shows the login failure.
     *
     * @param errorCode error code
     */
    void showFailMsg(int errorCode);

    /**
     * Lock screen.
     */
    void lockScreen();
}
