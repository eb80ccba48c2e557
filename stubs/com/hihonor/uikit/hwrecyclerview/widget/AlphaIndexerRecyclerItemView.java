/* Stand-in for the UI kit widget com.hihonor.uikit.hwrecyclerview.widget.AlphaIndexerRecyclerItemView (not served by
   any registry): a vertical LinearLayout holding a row's section header; the row's own view is added below it. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AlphaIndexerRecyclerItemView extends LinearLayout {
    public AlphaIndexerRecyclerItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AlphaIndexerRecyclerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ViewGroup getInnerViewContainer() {
        return this;
    }
}
