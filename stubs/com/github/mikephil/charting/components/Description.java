/* Stand-in for the MPAndroidChart 3.1.0 class com.github.mikephil.charting.components.Description (JitPack only, not
 * served here): the chart description; only on/off is used (ComponentBase). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
