/*
 * Base RecyclerView adapter that holds one list of items and binds each position through the
 * abstract bindItem. A null list counts as zero rows, and a bind request outside the list is
 * logged and skipped.
 */
package com.hihonor.parentcontrol.parent.ui.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * BaseRecyclerAdapter.
 * @param <T> list type.
 * @see RecyclerView.Adapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private static final String TAG = "BaseRecyclerAdapter";
    protected final Context mContext;
    protected List<T> mItemList;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> objectList) {
        this.mContext = context;
        this.mItemList = objectList;
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        if (mItemList == null) {
            Logger2.error(TAG, "mItemDataList is null");
            return;
        }
        // Guards against a position outside the list, such as after the list was swapped.
        if (position < 0 || position >= mItemList.size()) {
            Logger2.error(TAG, "mItemDataList sizo is zero");
            return;
        }
        T item = mItemList.get(position);
        bindItem(holder, item, position);
    }

    @Override
    public int getItemCount() {
        if (mItemList == null) {
            return 0;
        }
        return mItemList.size();
    }
}
