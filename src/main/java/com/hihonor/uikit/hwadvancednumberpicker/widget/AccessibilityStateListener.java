/*
 * Passes each accessibility on/off change to the picker, together with the AccessibilityManager
 * given at construction, so the picker's handler gets both the new state and that manager.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.accessibility.AccessibilityManager;

/**
 * 无障碍状态改变后触发此监听
 */
class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    final HwAdvancedNumberPicker picker;

    final AccessibilityManager manager;

    AccessibilityStateListener(HwAdvancedNumberPicker picker, AccessibilityManager manager) {
        this.picker = picker;
        this.manager = manager;
    }

    /**
     * 无障碍状态发生改变
     *
     * @param enabled boolean值，无障碍状态是否开启
     */
    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // The picker does all the work; this listener holds no state of its own.
        picker.handleAccessibilityStateChanged(enabled, manager);
    }
}
