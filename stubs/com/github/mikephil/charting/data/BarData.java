/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.data.BarData (JitPack only, not served
 * here): the bar data sets and the bar width (in x units, default 0.85) as given. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
