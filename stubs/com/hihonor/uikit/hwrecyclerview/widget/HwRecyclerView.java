/* Stand-in for the UI kit widget com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView (not served by any
   registry): the app only uses AndroidX RecyclerView members; the kit's own HwAlphaIndexerRecyclerMainAdapter also
   sets the scroll-to-top and selector switches, which are kept. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    private boolean scrollTopEnable = true;

    private boolean selectorEnable;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollTopEnable(boolean enable) {
        scrollTopEnable = enable;
    }

    public void setSelectorEnable(boolean enable) {
        selectorEnable = enable;
    }
}
