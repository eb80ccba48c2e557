/*
 * Floating text view that positions itself above a point on a chart. setPoint stores the anchor
 * and requests a layout. onMeasure then computes the view's own bounds from that anchor and its
 * type, clamping them to the parent width. layout ignores the bounds it is given and applies those
 * stored fields instead.
 */
package com.hihonor.parentcontrol.parent.tools.barchart;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 折线图上方点击悬浮显示时间TextView
 */
public class LineChartTextView extends HwTextView {
    private int left;

    private int right;

    private int top;

    private int bottom;

    private int pointX;

    private int pointY;

    private int pointType;

    private int parentWidth;

    public LineChartTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPoint(int parentWidth, int pointX, int pointY, int pointType) {
        this.parentWidth = parentWidth;
        this.pointX = pointX;
        this.pointY = pointY;
        int textPadding = getResources().getDimensionPixelSize(R.dimen.text_near_to_point);
        // Lifts the bottom edge above the point by the text_near_to_point dimension.
        this.pointY -= textPadding;
        this.pointType = pointType;
        setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(this.left, this.top, this.right, this.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int lineCount = getLineCount();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Type 1 puts the left edge at the point, 2 centres the view on it, and 3 puts the right
        // edge at it. Any other value keeps left from the previous measure.
        if (pointType == 1) {
            left = this.pointX;
        } else if (pointType == 2) {
            left = this.pointX - measuredWidth / 2;
        } else if (pointType == 3) {
            left = this.pointX - measuredWidth;
        } else {
            Logger2.warn("LineChartTextView", "get illegal point type");
        }
        bottom = this.pointY;
        this.right = left + measuredWidth;
        // Past the left edge, the box shrinks so it stays centred on the point: pointX 30 gives
        // left 0 and right 60. One-line text gets twice the height, leaving the narrower box room
        // for a second line.
        if (left < 0) {
            left = 0;
            this.right = 2 * this.pointX;
            measuredWidth = right - left;

            if (lineCount == 1) {
                measuredHeight *= 2;
            }
        }
        if (this.right > this.parentWidth) {
            this.right = this.parentWidth;
            // Mirrors the left case: parentWidth 1000 and pointX 950 give left 900, right 1000 and
            // width 100.
            left = parentWidth - ((parentWidth - pointX) * 2);
            measuredWidth = right - left;

            if (lineCount == 1) {
                measuredHeight *= 2;
            }
        }

        // The box grows upward from bottom, so it ends just above the point.
        top = bottom - measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
