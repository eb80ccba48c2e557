/* Stand-in for the UI kit widget com.hihonor.uikit.hwtextview.widget.HwTextView (not served by any registry): the
   app only uses TextView members. */
package com.hihonor.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends android.widget.TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
