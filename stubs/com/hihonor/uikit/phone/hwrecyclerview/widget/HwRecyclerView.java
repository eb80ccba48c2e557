/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView (not served by any
   registry): the phone variant of the kit's HwRecyclerView; only RecyclerView members are used. */
package com.hihonor.uikit.phone.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwRecyclerView extends com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
