package com.hihonor.parentcontrol.parent.view;

/**
 * ContentView.
 *
 */
public interface ContentView extends BaseView {
    /**
     * To display success on the interface.
     */
    void showSuccess();

    /**
     * Displays a failure on the interface.
     */
    void showFailure();
}
