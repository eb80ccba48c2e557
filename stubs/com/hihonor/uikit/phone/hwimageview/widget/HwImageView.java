/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwimageview.widget.HwImageView (not served by any
   registry): the phone variant of the kit's HwImageView; only ImageView members are used. */
package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
