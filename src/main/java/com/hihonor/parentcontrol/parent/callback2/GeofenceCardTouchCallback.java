/*
 * Connects a GeofenceCardAdapter list to ItemTouchHelper so cards can be dragged up or down to
 * reorder them, or swiped left to remove them. Both gestures start only through explicit
 * ItemTouchHelper calls, because long-press drag and item swipe are turned off. onMove and
 * onSwiped pass adapter positions on to the adapter, which holds the list.
 */
package com.hihonor.parentcontrol.parent.callback2;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.list.GeofenceCardAdapter;

/**
 * geofence card drag callback.
 *
 */
public class GeofenceCardTouchCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "GeofenceViewCardTouchHelperCallBack";

    /**
     * May be null; onMove and onSwiped then only log and return.
     */
    private final GeofenceCardAdapter mAdapter;

    public GeofenceCardTouchCallback(GeofenceCardAdapter adapter, Context context) {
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
        Log.i(TAG, "onSelectedChanged");
        if (viewHolder == null) {
            Log.w(TAG, "viewHolder is null");
            return;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 侧滑取消回调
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
        // The holder's current adapter position is passed on unchecked, and can be
        // RecyclerView.NO_POSITION (-1) during a pending layout.
        mAdapter.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        Logger2.info(TAG, "clearView");
        if (viewHolder == null) {
            Logger2.warn(TAG, "viewHolder is null");
        }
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
        // Drag flags 3 are UP (1) plus DOWN (2) and swipe flag 4 is LEFT, so cards move vertically
        // and only a leftward swipe removes one.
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
            Log.w(TAG, "source or target is null");
            return false;
        }

        if (mAdapter == null) {
            Log.w(TAG, "mAdapter is null");
            return false;
        }

        // Returning true tells ItemTouchHelper the move happened, so the dragged card continues
        // from the target's slot.
        mAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * False, so a drag begins only when ItemTouchHelper.startDrag is called for a holder.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * False, so a swipe, and with it onSwiped, needs ItemTouchHelper.startSwipe.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
