/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwtoggle.widget.HwToggleButton (not served by any
   registry): the app only uses ToggleButton members. */
package com.hihonor.uikit.phone.hwtoggle.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwToggleButton extends android.widget.ToggleButton {
    public HwToggleButton(Context context) {
        super(context);
    }

    public HwToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
