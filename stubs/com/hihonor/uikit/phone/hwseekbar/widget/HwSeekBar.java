/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwseekbar.widget.HwSeekBar (not served by any registry):
   the phone variant of the kit's HwSeekBar. */
package com.hihonor.uikit.phone.hwseekbar.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSeekBar extends com.hihonor.uikit.hwseekbar.widget.HwSeekBar {
    public HwSeekBar(Context context) {
        super(context);
    }

    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
