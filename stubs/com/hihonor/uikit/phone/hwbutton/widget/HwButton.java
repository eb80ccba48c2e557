/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwbutton.widget.HwButton (not served by any registry): the
   app only uses Button members. */
package com.hihonor.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwButton extends android.widget.Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
