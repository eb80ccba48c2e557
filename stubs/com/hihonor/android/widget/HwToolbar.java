/* Stand-in for the Honor framework widget com.hihonor.android.widget.HwToolbar (not served by any registry):
   the app only uses android.widget.Toolbar members. */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
