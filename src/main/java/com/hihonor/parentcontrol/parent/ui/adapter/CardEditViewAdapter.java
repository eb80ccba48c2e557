/*
 * Drives the card edit page's RecyclerView over a single list of ManageViewCardData, where state 1
 * marks an added card and state 0 a card not yet added. Each add or remove click changes one
 * card's state. refreshLists then rebuilds the added and unadded sublists, renumbers the order
 * values and sorts the shared list, and a full notifyDataSetChanged rebinds every row.
 * getItemViewType picks the layout: added cards use CardEditViewHolder with a drag handle, and
 * other cards use CardEditDeleteViewHolder with an add button. moveItem serves dragging and only
 * moves cards between added positions.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ViewHolderListener;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.ui.card.ManageViewCardData;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡片编辑页面列表Adapter
 *
 */
public class CardEditViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "CardEditViewAdapter";

    // 当前数据集合
    private List<ManageViewCardData> dataList;

    /**
     * Both sublists are rebuilt from dataList by refreshLists; the capacity of 3 is only a sizing
     * hint.
     */
    private List<ManageViewCardData> addedItems = new ArrayList<>(3);

    private List<ManageViewCardData> unaddedItems = new ArrayList<>(3);

    private LayoutInflater inflater;

    private Context context;

    /**
     * Passed to each CardEditViewHolder so that a touch on its handle can start a drag.
     */
    private ViewHolderListener dragCallback;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param dataList 卡片数据列表
     * @param dragCallback 拖动回调
     */
    public CardEditViewAdapter(Context context, List<ManageViewCardData> dataList,
                               ViewHolderListener dragCallback) {
        this.context = context;
        this.dataList = dataList;
        this.dragCallback = dragCallback;
        this.inflater = LayoutInflater.from(context);

        refreshLists();
    }

    private void refreshUnaddedList() {
        unaddedItems.clear();
        if (dataList == null) {
            return;
        }
        for (ManageViewCardData cardData : dataList) {
            // A card whose state is neither 0 nor 1 goes into neither sublist.
            if (cardData.getState() == 0) {
                unaddedItems.add(cardData);
            }
        }
    }

    private void refreshAddedList() {
        addedItems.clear();
        if (dataList == null) {
            return;
        }
        for (ManageViewCardData cardData : dataList) {
            if (cardData.getState() == 1) {
                addedItems.add(cardData);
            }
        }
    }

    // 刷新添加列表和未添加列表的排序
    private void refreshLists() {
        // Added cards get order values 0, 1, 2… in their current list order, and unadded cards get
        // 1000, 1001…. For example, two added and three unadded cards get 0, 1, 1000, 1001, 1002.
        refreshAddedList();
        refreshUnaddedList();

        int addedCount = addedItems.size();
        int unaddedCount = unaddedItems.size();

        for (int i = 0; i < addedCount; i++) {
            addedItems.get(i).setOrder(i);
        }
        for (int i = 0; i < unaddedCount; i++) {
            unaddedItems.get(i).setOrder(i + 1000);
        }
        // Sorts the caller's list in place using ManageViewCardData's natural ordering, so the
        // caller also sees the new order.
        Collections.sort(dataList);
    }

    private void bindAddListener(View itemView, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is looked up by its bound position at click time; after the state
                // change the full refresh rebinds every row, which keeps the bound positions
                // current.
                if ((position < 0) || (position >= dataList.size())) {
                    return;
                }
                dataList.get(position).setState(1);
                refreshLists();
                notifyDataSetChanged();
                ReporterUtils.reportEvent(context, 800001189);
            }
        });
    }

    private void bindRemoveListener(View itemView, final int position) {
        // The card is captured when the row is bound, not looked up at click time; a position
        // outside the list binds a listener that does nothing.
        final ManageViewCardData boundCard = ((position >= 0) && (position < dataList.size()))
                ? dataList.get(position) : null;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (boundCard == null) {
                    return;
                }
                boundCard.setState(0);
                refreshLists();
                notifyDataSetChanged();
                ReporterUtils.reportEvent(context, 800001188);
            }
        });
    }

    /**
     * 移动卡片位置
     *
     * @param fromPosition 拖动的卡片起始位置
     * @param toPosition 拖动的卡片结束位置
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (dataList == null) {
            Logger2.warn(TAG, "mDataList is null");
            return;
        }
        if ((fromPosition < 0)
                || (fromPosition >= dataList.size())
                || (toPosition < 0)
                || (toPosition >= dataList.size())) {
            return;
        }
        // Dragging is limited to added cards: if either end holds an unadded card, nothing
        // changes.
        if ((dataList.get(fromPosition).getState() == 0)
                || (dataList.get(toPosition).getState() == 0)) {
            return;
        }
        // The two cards always swap their order values. The list entries swap, and RecyclerView is
        // told of the move, only when toPosition is below 3. Example: moving from 1 to 0 with
        // orders 1 and 0 gives orders 0 and 1, and the rows swap.
        int tmpOrder = dataList.get(fromPosition).getOrder();
        dataList.get(fromPosition).setOrder(dataList.get(toPosition).getOrder());
        dataList.get(toPosition).setOrder(tmpOrder);
        if (toPosition < 3) {
            Collections.swap(dataList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // A position outside the list is treated as added (1). Otherwise the type is 1 for state 1
        // and 0 for any other state, which matches the two branches of onCreateViewHolder.
        if ((position < 0) || (position >= dataList.size())) {
            return 1;
        }

        return (dataList.get(position).getState() == 1) ? 1 : 0;
    }

    /**
     * 移除目标Item
     *
     * @param position 目标移除下标
     */
    public void removeItem(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ((holder == null) || (dataList == null)) {
            return;
        }
        if ((position < 0) || (position >= dataList.size())) {
            return;
        }
        ManageViewCardData cardData = dataList.get(position);
        // Holders are never recycled, so visibility changes made below, such as hiding a divider,
        // never carry over to another row.
        holder.setIsRecyclable(false);
        if (holder instanceof CardEditViewHolder) {
            CardEditViewHolder vh = (CardEditViewHolder) holder;
            vh.bind(dataList.get(position));
            // Hides the divider under the last added card unless that card is at position 2.
            // Example: with two added cards it is hidden at position 1; with three, it stays
            // visible at position 2.
            if ((position != 2) && (position == addedItems.size() - 1)) {
                HwImageView dividerView = vh.itemView.findViewById(R.id.itemDivider);
                dividerView.setVisibility(View.GONE);
            }
            // Accessibility text for the delete icon and for the whole row is built from the card
            // name through format strings.
            holder.itemView.findViewById(R.id.itemDelete).setContentDescription(
                    context.getString(R.string.delete_card_content, cardData.getCardName()));
            holder.itemView.setContentDescription(context.getString(R.string.content_finish_add_card,
                    cardData.getCardName()));
            bindRemoveListener(vh.getDeleteButton(), position);
        }

        if (holder instanceof CardEditDeleteViewHolder) {
            CardEditDeleteViewHolder vh = (CardEditDeleteViewHolder) holder;
            // The divider stays only on the row at position addedItems.size(), and only when added
            // cards exist. Example: with two added cards, position 2 keeps it and later positions
            // hide it; with none, every unadded row hides it.
            if ((addedItems.size() == 0) || (addedItems.size() != position)) {
                // 如果无已添加的卡片，当前显示未添加列表的头，不应该有分割线
                vh.getDividerView().setVisibility(View.GONE);
            }
            vh.bindData(dataList.get(position));
            holder.itemView.findViewById(R.id.itemAdd).setContentDescription(
                    context.getString(R.string.add_to_card_content, cardData.getCardName()));
            holder.itemView.setContentDescription(context.getString(R.string.content_no_add_card,
                    cardData.getCardName()));

            bindAddListener(vh.getAddButton(), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((inflater == null) || (parent == null)) {
            Logger2.warn(TAG, "onCreateViewHolder -> ViewGroup or LayoutInflater null");
            return null;
        }
        // viewType comes from getItemViewType, which returns only 0 or 1.
        if (viewType == 1) {
            return new CardEditViewHolder(inflater.inflate(R.layout.card_manage_view, parent,
                    false), dragCallback);
        } else if (viewType == 0) {
            return new CardEditDeleteViewHolder(inflater.inflate(R.layout.card_manage_view_delete,
                    parent, false));
        }
        return null;
    }
}
