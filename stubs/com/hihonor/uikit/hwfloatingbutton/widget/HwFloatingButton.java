/* Stand-in for the UI kit widget com.hihonor.uikit.hwfloatingbutton.widget.HwFloatingButton (not served by any
   registry): the app only uses ImageButton members. */
package com.hihonor.uikit.hwfloatingbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwFloatingButton extends android.widget.ImageButton {
    public HwFloatingButton(Context context) {
        super(context);
    }

    public HwFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
