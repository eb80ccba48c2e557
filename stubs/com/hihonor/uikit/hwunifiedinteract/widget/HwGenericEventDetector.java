/* Stand-in for the UI kit class com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector (not served by any
   registry): the project's copies only implement its scroll listener. */
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.view.MotionEvent;

public class HwGenericEventDetector {
    public interface OnScrollListener {
        boolean onScrollBy(float disX, float disY, MotionEvent event);
    }
}
