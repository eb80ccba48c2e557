/* Stand-in for the Honor framework widget com.hihonor.android.widget.ListView (not served by any registry):
   the app only uses android.widget.ListView members. */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
