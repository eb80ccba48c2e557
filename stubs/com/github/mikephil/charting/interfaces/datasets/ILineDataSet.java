/* Stand-in for the MPAndroidChart 3.1.0 interface com.github.mikephil.charting.interfaces.datasets.ILineDataSet
 * (JitPack only, not served here). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
