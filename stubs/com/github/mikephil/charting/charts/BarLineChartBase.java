/* Stand-in for the MPAndroidChart 3.1.0 classes com.github.mikephil.charting.charts.BarLineChartBase and its base
 * Chart (JitPack only, not served here): a View that layouts can name. It keeps the data, the axes, legend and
 * description, the switches and the selection listener the app gives it, so a test can read what the chart shows
 * (getData(), ...); nothing is drawn. setData works out the axis ranges from the data
 * as the library does. Values map to pixels linearly over the axis ranges inside the view's padding
 * (getPixelForValues). With touch enabled, a tap selects the entry nearest to it and calls
 * OnChartValueSelectedListener.onValueSelected (a second tap on the same value: onNothingSelected), as the
 * library's chart touch listener does. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private int maxVisibleCount = 100;
    private OnChartValueSelectedListener selectionListener;
    private Highlight lastHighlighted;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Null after setDescription(null). */
    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(T data) {
        this.data = data;
        lastHighlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** The pixel (in this view) where the value (x, y) of the given axis sits. */
    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        YAxis yAxis = getAxis(axis);
        int left = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - left - getPaddingRight();
        float height = bottom - getPaddingTop();
        double px = left + (xAxis.mAxisRange == 0f ? 0 : (x - xAxis.mAxisMinimum) / xAxis.mAxisRange * width);
        double py = bottom - (yAxis.mAxisRange == 0f ? 0 : (y - yAxis.mAxisMinimum) / yAxis.mAxisRange * height);
        return MPPointD.getInstance(px, py);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    private void select(float touchX, float touchY) {
        Entry best = null;
        int bestSet = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                MPPointD p = getPixelForValues(e.getX(), e.getY(), YAxis.AxisDependency.LEFT);
                double distance = Math.abs(p.x - touchX) * 1000 + Math.abs(p.y - touchY);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = s;
                }
            }
        }
        Highlight h = best == null ? null : new Highlight(best.getX(), best.getY(), bestSet);
        if (h == null || h.equalTo(lastHighlighted)) {
            lastHighlighted = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            lastHighlighted = h;
            if (selectionListener != null) {
                selectionListener.onValueSelected(best, h);
            }
        }
    }
}
