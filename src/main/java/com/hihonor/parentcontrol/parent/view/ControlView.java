package com.hihonor.parentcontrol.parent.view;

/**
 * For user control.
 *
 */
public interface ControlView extends BaseView {
    /**
     * To display controls and data.
     */
    void showContent();

    /**
     * Display empty data on the control interface.
     */
    void showEmpty();

    /**
     * Clears the control interface.
     */
    void clearAll();

    /**
     * Shows the title of the control interface.
     *
     * @param title String
     */
    void showTitle(String title);

    /**
     * To display a dialog box on the control interface.
     *
     * @param title title
     * @param message message
     * @param positive positive button text
     */
    void showDialog(String title, String message, String positive);

    /**
     * Hide dialogs on the control interface.
     */
    void hideDialog();

    /**
     * Update the state of the control interface.
     *
     * @param index index
     */
    void setState(int index);

    /**
     * For reset.
     */
    void reset();
}
