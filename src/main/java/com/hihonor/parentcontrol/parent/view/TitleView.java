package com.hihonor.parentcontrol.parent.view;

/**
 * TitleView.
 *
 */
public interface TitleView extends BaseView {
    /**
     * Shows a message.
     *
     * @param message String
     */
    void showMessage(String message);
}
