/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.components.ComponentBase (JitPack only,
 * not served here): on/off, text colour, text size and x offset as given (sizes kept as given, no dp conversion). */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private float xOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The real class keeps the size within 6..24. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }
}
