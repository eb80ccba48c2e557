/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.formatter.ValueFormatter (JitPack only,
 * not served here): the app subclasses it and overrides getFormattedValue(float); axes ask it through
 * getAxisLabel(value, axis), which by default answers getFormattedValue(value), as in the real class. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
