/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.components.Legend (JitPack only, not served
 * here): keeps the legend form, alignment, orientation and placement the app sets, with the real defaults. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        SQUARE,
        LINE,
    }

    public enum LegendHorizontalAlignment {
        LEFT,
    }

    public enum LegendVerticalAlignment {
        BOTTOM,
    }

    public enum LegendOrientation {
        HORIZONTAL,
    }

    private LegendForm form = LegendForm.SQUARE;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }
}
