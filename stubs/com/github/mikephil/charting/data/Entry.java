/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.data.Entry (JitPack only, not served
 * here): one (x, y) value as given. */
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
