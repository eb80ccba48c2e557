/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.formatter.ValueFormatter (JitPack only,
 * not served here): the app subclasses it and overrides getFormattedValue(float). */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
