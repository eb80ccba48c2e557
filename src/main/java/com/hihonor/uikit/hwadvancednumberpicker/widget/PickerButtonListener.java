/*
 * Handles taps on the picker's decrement and increment buttons. Each tap sets the picker's step
 * type to its click step type and then steps the value down or up by one step. A null view or any
 * other view id is only logged.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.util.Log;
import android.view.View;

import com.hihonor.uikit.hwadvancednumberpicker.R;

/**
 * 设置加减按钮监听
 */
class PickerButtonListener implements View.OnClickListener {
    final HwAdvancedNumberPicker picker;

    PickerButtonListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    /**
     * 加减按钮点击触发
     *
     * @param v View视图
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            Log.w(HwAdvancedNumberPicker.TAG, "null view.");
            return;
        }
        if (v.getId() == R.id.hwadvancednumberpicker_decrement) {
            // Assigned before stepping, so mStepType already holds the click step type when
            // stepDown runs. The increment branch follows the same order.
            picker.mStepType = picker.mClickStepType;
            picker.stepDown();
        } else if (v.getId() == R.id.hwadvancednumberpicker_increment) {
            picker.mStepType = picker.mClickStepType;
            picker.stepUp();
        } else {
            Log.w(HwAdvancedNumberPicker.TAG, "nothing to do.");
        }
    }
}
