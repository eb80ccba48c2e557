package com.hihonor.parentcontrol.parent.ui.view.decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a rule list, drawn with the theme's list divider.
 */
public class ListDividerDecoration extends DividerItemDecoration {
    /**
     * @param context context whose theme supplies the divider
     * @param orientation 0 horizontal, 1 vertical (as LinearLayout / LinearLayoutManager)
     */
    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
