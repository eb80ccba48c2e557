/* Stand-in for the UI kit widget com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView (not served by any
   registry): the app only uses AndroidX RecyclerView members. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
