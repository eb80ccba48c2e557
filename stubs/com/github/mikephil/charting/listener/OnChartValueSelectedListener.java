/* Stand-in for the MPAndroidChart 3.1.0 interface com.github.mikephil.charting.listener.OnChartValueSelectedListener
 * (JitPack only, not served here). */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
