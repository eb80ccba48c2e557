/* Stand-in for the UI kit widget com.hihonor.uikit.hwcardview.widget.HwCardView (not served by any registry): a
   FrameLayout card whose content padding is its padding; HwCard.fillCardView puts a card's views into it. */
package com.hihonor.uikit.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwCardView extends FrameLayout {
    public HwCardView(Context context) {
        super(context);
    }

    public HwCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }
}
