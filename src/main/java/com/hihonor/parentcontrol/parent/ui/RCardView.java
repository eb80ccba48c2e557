/*
 * Card view that intercepts every touch event, so its child views never receive touches and the
 * card itself handles each gesture.
 */
package com.hihonor.parentcontrol.parent.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.uikit.hwcardview.widget.HwCardView;

public class RCardView extends HwCardView {
    public RCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 拦截所有触摸事件
     *
     * @param ev motionEvent
     * @return boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
