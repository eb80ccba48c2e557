/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.components.YAxis (JitPack only, not served
 * here): a y axis (left or right) with its top and bottom space, in percent of the data range, which widen the range
 * worked out from the data as in the real class (see AxisBase). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT,
        RIGHT,
    }

    private final AxisDependency axisDependency;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public YAxis(AxisDependency position) {
        axisDependency = position;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        float range = Math.abs(max - min);
        mAxisMinimum = isAxisMinCustom() ? mAxisMinimum : min - range / 100f * spaceBottom;
        mAxisMaximum = isAxisMaxCustom() ? mAxisMaximum : max + range / 100f * spaceTop;
        mAxisRange = Math.abs(mAxisMinimum - mAxisMaximum);
    }
}
