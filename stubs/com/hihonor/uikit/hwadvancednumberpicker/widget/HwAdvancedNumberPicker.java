/* Stand-in for the UI kit widget com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker (not served
   by any registry): a thin android.widget.NumberPicker with the package-level fields and steps its helper classes
   use. A step moves the value by one (wrapping or clamped as NumberPicker does); a row is a fifth of the height. */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;

import com.hihonor.uikit.hwadvancednumberpicker.utils.HwConstants;

public class HwAdvancedNumberPicker extends NumberPicker {
    static String TAG = "HwAdvancedNumberPicker";

    int mStepType;

    int mClickStepType;

    int mSelectorElementHeight;

    boolean mSoundLoaded;

    boolean mAccessibilityEnabled;

    public HwAdvancedNumberPicker(Context context) {
        super(context);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSelectorElementHeight = h / HwConstants.PICKER_LINES_DEFAULT;
    }

    void stepUp() {
        setValue(getValue() + 1);
    }

    void stepDown() {
        setValue(getValue() - 1);
    }

    void handleAccessibilityStateChanged(boolean enabled, AccessibilityManager manager) {
        mAccessibilityEnabled = enabled && manager != null && manager.isEnabled();
    }
}
