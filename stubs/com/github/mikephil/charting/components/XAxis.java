/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.components.XAxis (JitPack only, not served
 * here): the x axis and its position (see AxisBase). */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP,
        BOTTOM,
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
