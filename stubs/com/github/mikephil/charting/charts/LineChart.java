/* Stand-in for the MPAndroidChart 3.1.0 view com.github.mikephil.charting.charts.LineChart (JitPack only, not served
 * here): a line chart View layouts can name; keeps its LineData and settings (see BarLineChartBase). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
