/* Stand-in for the Honor framework class com.hihonor.android.widget.Attributes (not served by any registry):
   the open-item mode of a SwipeItemMangerImpl. */
package com.hihonor.android.widget;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
