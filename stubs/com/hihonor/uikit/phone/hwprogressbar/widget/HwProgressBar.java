/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar (not served by any
   registry): the app only uses ProgressBar members. */
package com.hihonor.uikit.phone.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwProgressBar extends android.widget.ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
