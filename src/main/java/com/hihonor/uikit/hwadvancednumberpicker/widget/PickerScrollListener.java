/*
 * Turns generic-motion wheel scrolling into whole-row scrolls of the picker.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.MotionEvent;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * 滚轮滚动时按滚动量滚动选择器
 */
class PickerScrollListener implements HwGenericEventDetector.OnScrollListener {
    final HwAdvancedNumberPicker picker;

    PickerScrollListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onScrollBy(float disX, float disY, MotionEvent event) {
        // Axis 9 is MotionEvent.AXIS_VSCROLL. The cast drops the fraction, so values between -1
        // and 1 do not scroll.
        int delta = (int) event.getAxisValue(9);
        // For example, -2 with an element height of 50 scrolls by -100 pixels.
        picker.scrollBy(0, picker.mSelectorElementHeight * delta);
        picker.invalidate();
        return true;
    }
}
