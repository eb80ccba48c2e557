/* Stand-in for the UI kit widget com.hihonor.uikit.hwimagebutton.widget.HwImageButton (not served by any registry):
   the app only uses ImageButton members. */
package com.hihonor.uikit.hwimagebutton.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageButton extends android.widget.ImageButton {
    public HwImageButton(Context context) {
        super(context);
    }

    public HwImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
