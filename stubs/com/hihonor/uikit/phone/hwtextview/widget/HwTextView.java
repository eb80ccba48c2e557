/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwtextview.widget.HwTextView (not served by any registry):
   the phone variant of the kit's HwTextView; only TextView members are used. */
package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
