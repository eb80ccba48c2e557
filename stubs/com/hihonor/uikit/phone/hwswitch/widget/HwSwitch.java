/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwswitch.widget.HwSwitch (not served by any registry): the
   app only uses Switch members. */
package com.hihonor.uikit.phone.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSwitch extends android.widget.Switch {
    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
