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
     * Resumes scanning.
     */
    void resumeScan();

    /**
     * Update the state of the control interface.
     *
     * @param messageResId message resource id
     */
    void setState(int messageResId);

    /**
     * Pauses scanning.
     */
    void pauseScan();
}
