/*
 * Lets the card-management list reorder cards by vertical drag and remove them with a left swipe,
 * passing adapter positions on to a CardEditViewAdapter. While a card is held it grows to 72dp
 * with a highlight background. When the gesture ends, clearView clears the background and sets the
 * height back to 60dp. Both gestures start only through explicit ItemTouchHelper calls, because
 * long-press drag and item swipe are off. Every holder styled here is cast to CardEditViewHolder.
 */
package com.hihonor.parentcontrol.parent.callback2;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.adapter.CardEditViewAdapter;
import com.hihonor.parentcontrol.parent.ui.adapter.CardEditViewHolder;

/**
 * manage activity card drag callback.
 *
 */
public class ManageCardTouchCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "ManageViewCardTouchHelperCallBack";

    /**
     * Used only to turn dp heights into pixels through its display metrics, so it must be non-null
     * once a gesture starts.
     */
    private Context context;
    private final CardEditViewAdapter mAdapter;

    public ManageCardTouchCallback(CardEditViewAdapter adapter, Context context) {
        this.context = context;
        this.mAdapter = adapter;
    }

    /**
     * 通知拖拽或其他操作变化
     *
     * @param viewHolder 操作的view
     * @param actionState 操作
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Logger2.info(TAG, "onSelectedChanged");
        if (viewHolder == null) {
            Logger2.warn(TAG, "viewHolder is null");
            return;
        }
        // Any state other than ACTION_STATE_IDLE (0), meaning a drag or a swipe, enlarges the
        // card; resizing back is left to clearView.
        if (actionState != 0) {
            // A holder of any other type throws ClassCastException here.
            CardEditViewHolder holder = (CardEditViewHolder)viewHolder;
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // applyDimension turns dp into pixels and the cast truncates, e.g. 72dp at density
            // 2.75 gives 198.0, so 198 px.
            layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    72.0F, context.getResources().getDisplayMetrics());
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setBackgroundResource(R.drawable.cardmanager_item_move_shape);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 删除回调
     *
     * @param viewHolder 操作的view
     * @param direction 方向
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mAdapter == null || viewHolder == null) {
            Logger2.warn(TAG, "mAdapter or viewHolder is null");
            return;
        }
        // The position is read at call time and passed on unchecked, so it can be
        // RecyclerView.NO_POSITION (-1) during a pending layout.
        mAdapter.removeItem(viewHolder.getAdapterPosition());
    }

    /**
     * 还原回调
     *
     * @param recyclerView recyclerview
     * @param viewHolder viewholder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, so ItemTouchHelper's own reset of the view comes before the size and
        // background are restored.
        super.clearView(recyclerView, viewHolder);
        Logger2.info(TAG, "clearView");
        if (viewHolder == null) {
            Logger2.warn(TAG, "viewHolder is null");
            return;
        }

        CardEditViewHolder holder = (CardEditViewHolder)viewHolder;
        // Resource id 0 removes the background, undoing the highlight set on selection.
        holder.itemView.setBackgroundResource(0);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // 60dp is the resting height, paired with the 72dp applied while the card is held.
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60.0F, context.getResources().getDisplayMetrics());
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * 移动回调
     *
     * @param recyclerView recyclerview
     * @param viewHolder viewholder
     * @return int
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is UP (1) plus DOWN (2) for dragging, and 4 is LEFT for swiping.
        return ItemTouchHelper.Callback.makeMovementFlags(3, 4);
    }

    /**
     * 移动回调
     *
     * @param recyclerView recyclerview
     * @param source 原view
     * @param target 目的view
     * @return boolean
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source == null || target == null) {
            Logger2.warn(TAG, "source or target is null");
            return false;
        }

        if (mAdapter == null) {
            Logger2.warn(TAG, "mAdapter is null");
            return false;
        }

        // Returning true lets ItemTouchHelper treat the target slot as the dragged card's new
        // position for the rest of the drag.
        mAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False, so a drag begins only through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // False, so a swipe, and with it onSwiped, needs ItemTouchHelper.startSwipe.
        return false;
    }
}
