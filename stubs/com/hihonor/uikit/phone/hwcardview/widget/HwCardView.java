/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwcardview.widget.HwCardView (not served by any registry):
   the phone variant of the kit's HwCardView. */
package com.hihonor.uikit.phone.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwCardView extends com.hihonor.uikit.hwcardview.widget.HwCardView {
    public HwCardView(Context context) {
        super(context);
    }

    public HwCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
