/* Stand-in for the UI kit widget com.hihonor.uikit.hwimageview.widget.HwImageView (not served by any registry): the
   app only uses ImageView members. */
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends android.widget.ImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
