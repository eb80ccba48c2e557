/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.data.BarDataSet (JitPack only, not served
 * here): the bars and their colour as given (see DataSet). */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
