/*
 * Holds one row for a card that has not been added yet on the card edit page: the card name text,
 * an add button and a divider. The adapter sets the name through bindData, then uses the getters
 * to attach the add click and hide the divider. When itemView is null the lookups are skipped and
 * all three fields stay null.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.card.ManageViewCardData;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 卡片编辑页面添加卡片列表ViewHolder
 *
 */
public class CardEditDeleteViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "CardEditDeleteViewHolder";

    private HwTextView itemText;

    private HwImageView addButton;
    private HwImageView dividerView;

    /**
     * 构造函数
     *
     * @param itemView 当前视图
     */
    public CardEditDeleteViewHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            Logger2.error(TAG, "CardEditDeleteViewHolder -> itemView null");
            return;
        }

        itemText = itemView.findViewById(R.id.itemText);
        addButton = itemView.findViewById(R.id.itemAdd);
        dividerView = itemView.findViewById(R.id.cardDivider);
    }

    /**
     * 传入数据信息
     *
     * @param data 数据信息
     */
    public void bindData(ManageViewCardData data) {
        // A null card leaves the previously set text in place.
        if (data == null) {
            return;
        }
        itemText.setText(data.getCardName());
    }

    public HwImageView getDividerView() {
        return dividerView;
    }

    public HwImageView getAddButton() {
        return addButton;
    }
}
