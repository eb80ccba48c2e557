/*
 * Base for adapters whose rows can have different layouts. A MultiItemTypeSupport decides the view
 * type of each item and the layout to inflate for each type, and this class creates
 * CommonViewHolder rows from those layouts.
 */
package com.hihonor.parentcontrol.parent.ui.list;

import android.content.Context;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * multi type item list adapter base class.
 * @param <T> list data type.
 * @see BaseRecyclerAdapter
 */
public abstract class MultiItemBaseRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    private static final String TAG = "MultiItemBaseRecyclerAdapter";
    private final MultiItemTypeSupport<T> mItemTypeProvider;

    public MultiItemBaseRecyclerAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport,
                                        List<T> objectList) {
        // Passes 0 as the layout id because layouts come from the provider per view type.
        super(context, 0, objectList);
        this.mItemTypeProvider = multiItemTypeSupport;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mItemTypeProvider.getLayoutId(viewType);
        return CommonViewHolder.create(mContext, layoutId, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position outside it reports type 0 instead of asking the provider.
        if (mItemList == null) {
            Logger2.error(TAG, "mItemDataList is null");
            return 0;
        }
        if (position < 0 || position >= mItemList.size()) {
            return 0;
        }
        return mItemTypeProvider.getItemType(position, mItemList.get(position));
    }
}
