/* Stand-in for the MPAndroidChart 3.1.0 interface com.github.mikephil.charting.interfaces.datasets.IDataSet (JitPack
 * only, not served here): what a chart reads from a data set (the real BaseDataSet/DataSet getters). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
