/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox (not served by any registry):
   the app only uses CheckBox members. */
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwCheckBox extends android.widget.CheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
