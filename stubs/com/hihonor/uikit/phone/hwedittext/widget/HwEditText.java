/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwedittext.widget.HwEditText (not served by any registry):
   the app only uses EditText members. */
package com.hihonor.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwEditText extends android.widget.EditText {
    public HwEditText(Context context) {
        super(context);
    }

    public HwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
