/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.data.LineData (JitPack only, not served
 * here): the line data sets as given. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }
}
