/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager (not served by any
   registry): the app only uses AndroidX ViewPager members. */
package com.hihonor.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwViewPager extends androidx.viewpager.widget.ViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
