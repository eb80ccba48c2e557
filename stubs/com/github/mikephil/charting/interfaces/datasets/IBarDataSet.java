/* Stand-in for the MPAndroidChart 3.1.0 interface com.github.mikephil.charting.interfaces.datasets.IBarDataSet
 * (JitPack only, not served here). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
