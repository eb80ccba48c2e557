/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.data.BarEntry (JitPack only, not served
 * here): one bar, x and height as given. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
