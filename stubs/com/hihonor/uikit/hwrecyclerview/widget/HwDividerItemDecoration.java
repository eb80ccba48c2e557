/* Stand-in for the UI kit class com.hihonor.uikit.hwrecyclerview.widget.HwDividerItemDecoration (not served by any
   registry): draws the given drawable between the rows of a vertical list (or the columns of a horizontal one),
   1 px thick when the drawable has no size of its own; the last boolean asks for a divider after the last item
   too. */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class HwDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;

    private final int orientation;

    private final RecyclerView recyclerView;

    private final Drawable divider;

    private final boolean dividerAfterLast;

    HwDividerItemDecoration(Context context, int orientation, RecyclerView recyclerView, Drawable divider,
        boolean dividerAfterLast) {
        this.context = context;
        this.orientation = orientation;
        this.recyclerView = recyclerView;
        this.divider = divider;
        this.dividerAfterLast = dividerAfterLast;
    }

    private boolean isVertical() {
        return orientation == RecyclerView.VERTICAL;
    }

    private int thickness() {
        int size = isVertical() ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    private boolean hasDivider(int position, RecyclerView.State state) {
        return divider != null && position != RecyclerView.NO_POSITION
            && (dividerAfterLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(parent.getChildAdapterPosition(view), state)) {
            outRect.setEmpty();
        } else if (isVertical()) {
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), state)) {
                continue;
            }
            if (isVertical()) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + thickness());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + thickness(),
                    parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
