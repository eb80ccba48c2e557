/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton (not served by any
   registry): the app only uses RadioButton members. */
package com.hihonor.uikit.phone.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwRadioButton extends android.widget.RadioButton {
    public HwRadioButton(Context context) {
        super(context);
    }

    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
