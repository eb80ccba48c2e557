/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView (not served by any
   registry): the app only uses AndroidX SearchView members. */
package com.hihonor.uikit.phone.hwsearchview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSearchView extends androidx.appcompat.widget.SearchView {
    public HwSearchView(Context context) {
        super(context);
    }

    public HwSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
