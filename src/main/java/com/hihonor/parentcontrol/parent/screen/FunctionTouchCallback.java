/*
 * Drives drag-to-reorder for a RecyclerView of function items backed by FunctionAdapter, through
 * ItemTouchHelper. Long-press drag is off until setDragEnabled(true) is called. While it is on,
 * getMovementFlags allows dragging in all four directions for positions inside the adapter's data
 * count, chooseDropTarget picks the neighbour the dragged item swaps with, and onMove asks the
 * adapter to move the item. onSelectedChanged and clearView bracket each drag with a short
 * animation that enlarges the icon and hides the title, then reverses it. Swipe flags are always
 * zero, so items are never swiped.
 */
package com.hihonor.parentcontrol.parent.screen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.ui.adapter.FunctionAdapter;

import java.util.List;

public class FunctionTouchCallback extends ItemTouchHelper.Callback {
    private FunctionAdapter adapter;

    private boolean dragEnabled = false;

    /**
     * List中Item的宽度
     */
    public static float itemWidthDp = 40f;


    public FunctionTouchCallback(FunctionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 把长度dp转换为像素数px
     * @param dp 长度
     * @return 像素
     */
    private int dpToPx(Float dp){
        // Uses the system-wide display density rather than a Context's, and adds 0.5 so the cast
        // rounds to nearest: 40 dp at density 2.75 gives 110.5, which becomes 110.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dp) * density + 0.5f);
    }

    /**
     * 选中的动画
     * @param imgView View
     * @param tvTitle Item文本值
     */
    private void animateSelected(View imgView, View tvTitle) {
        // Scale runs from 1.0 to 1.1 over 150 ms, the exact inverse of animateClear, so a finished
        // drag ends at normal size with the title fully opaque.
        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(imgView, "ScaleX", 1.f, 1.1f);
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(imgView, "ScaleY", 1.f, 1.1f);

        // 消失
        ObjectAnimator hideObjectAnimator = ObjectAnimator.ofFloat(tvTitle, "alpha", 1.f, 0.f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xObjectAnimator, yObjectAnimator, hideObjectAnimator);
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * 清楚动画
     * @param imgView View
     * @param tvTitle Item文本值
     */
    private void animateClear(View imgView, View tvTitle) {
        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(imgView, "ScaleX", 1.1f, 1.f);
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(imgView, "ScaleY", 1.1f, 1.f);

        // 显示
        ObjectAnimator showObjectAnimator = ObjectAnimator.ofFloat(tvTitle, "alpha", 0f, 1.f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xObjectAnimator, yObjectAnimator, showObjectAnimator);
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
        // A null holder with ACTION_STATE_IDLE marks the end of a drag, which clearView animates
        // instead, so only a newly picked-up item is enlarged here.
        if (null != viewHolder && ItemTouchHelper.ACTION_STATE_IDLE != actionState) {
            View imgView = viewHolder.itemView.findViewById(R.id.img_function);
            View tvTitle = viewHolder.itemView.findViewById(R.id.tv_function);
            animateSelected(imgView, tvTitle);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    public void setDragEnabled(boolean isDragEnabled) {
        dragEnabled = isDragEnabled;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // Horizontal offset of the dragged view from its laid-out left edge: positive when moved
        // right, negative when moved left.
        int left = curX - selected.itemView.getLeft();

        int maxDistance = -1;
        RecyclerView.ViewHolder closestTarget = null;
        // Blank space on each side of the centred icon. Example: a 300 px item with a 40 dp icon
        // at density 3 (120 px) gives (300 - 120) / 2 = 90.
        final int dragPaddingPx = (selected.itemView.getWidth() - dpToPx(itemWidthDp)) / 2;
        for (RecyclerView.ViewHolder target : dropTargets) {
            // (target.itemView.getRight() + target.itemView.getLeft())/2
            // 为目标视图的中点横坐标
            int leftDiff = (target.itemView.getRight() + target.itemView.getLeft()) / 2
                    - curX + dragPaddingPx - selected.itemView.getWidth();
            // rightDiff stays positive while the icon's left edge (curX + padding) lies left of
            // the target's centre; this is the mirror test for a leftward drag.
            int rightDiff = (target.itemView.getRight() + target.itemView.getLeft()) / 2
                    - curX - dragPaddingPx;

            // Among the targets crossed in the drag direction, the one with the largest absolute
            // diff wins, because maxDistance keeps the greatest value seen. A null result means no
            // swap yet.
            if (left > 0 && leftDiff < 0 && target.itemView.getRight() > selected.itemView.getRight()) {
                int dist = Math.abs(leftDiff);
                if (dist > maxDistance) {
                    maxDistance = dist;
                    closestTarget = target;
                }
            }
            if (left < 0 && rightDiff > 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
                int dist = Math.abs(rightDiff);
                if (dist > maxDistance) {
                    maxDistance = dist;
                    closestTarget = target;
                }
            }
        }

        return closestTarget;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when ItemTouchHelper is done with the item, and reverses the selection animation
        // before the superclass does its own cleanup.
        View imgView = viewHolder.itemView.findViewById(R.id.img_function);

        View tvTitle = viewHolder.itemView.findViewById(R.id.tv_function);
        animateClear(imgView, tvTitle);

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // 数据项之后的位置不可拖拽移动
        if (viewHolder.getAdapterPosition() < adapter.getDataCount()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = 0;
        }
        swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // 交换目标位置
        if (viewHolder.getAdapterPosition() < adapter.getDataCount()
                && target.getAdapterPosition() < adapter.getDataCount()) {
            adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }
}
