/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.utils.MPPointD (JitPack only, not served
 * here): a pixel or value pair. */
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) {
        return new MPPointD(x, y);
    }

    @Override
    public String toString() {
        return "MPPointD, x: " + x + ", y: " + y;
    }
}
