/* Stand-in for the UI kit widget com.hihonor.uikit.hwrecyclerview.widget.PinnedHeaderRecyclerView (not served by
   any registry): the base of the kit's HwAlphaIndexerRecyclerView, here a plain AndroidX RecyclerView. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderRecyclerView extends RecyclerView {
    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
