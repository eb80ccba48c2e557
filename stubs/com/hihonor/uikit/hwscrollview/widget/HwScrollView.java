/* Stand-in for the UI kit widget com.hihonor.uikit.hwscrollview.widget.HwScrollView (not served by any registry):
   the app only uses ScrollView members. */
package com.hihonor.uikit.hwscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwScrollView extends android.widget.ScrollView {
    public HwScrollView(Context context) {
        super(context);
    }

    public HwScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
