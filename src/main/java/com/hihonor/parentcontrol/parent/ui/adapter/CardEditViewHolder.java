/*
 * Holds one added-card row on the card edit page: its name text, a delete button that the adapter
 * wires through getDeleteButton, and a drag handle. Pressing the handle passes this holder to the
 * ViewHolderListener given to the constructor, which can then start the drag. When itemView or the
 * callback is null, the views are not looked up and no touch listener is set.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ViewHolderListener;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.card.ManageViewCardData;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 卡片编辑页面已添加卡片列表ViewHolder
 *
 */
public class CardEditViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "CardEditViewHolder";

    private HwImageView deleteButton;

    private HwTextView itemText;

    private final ViewHolderListener dragCallback;

    /**
     * 构造函数
     *
     * @param itemView 当前视图
     * @param dragCallback 拖动回调
     */
    public CardEditViewHolder(View itemView, ViewHolderListener dragCallback) {
        super(itemView);
        if (itemView == null || (dragCallback == null)) {
            this.dragCallback = null;
            Logger2.warn(TAG, "CardEditViewHolder -> itemView null");
            return;
        }
        deleteButton = itemView.findViewById(R.id.itemDelete);
        itemText = itemView.findViewById(R.id.itemText);

        this.dragCallback = dragCallback;

        HwImageView handle = itemView.findViewById(R.id.itemHandle);
        handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (CardEditViewHolder.this.dragCallback == null) {
                    return false;
                }

                // Only ACTION_DOWN triggers the callback, once per press. The listener returns
                // false in every case, so the touch is not consumed and the handle and its parent
                // still receive the whole gesture.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    CardEditViewHolder.this.dragCallback.onViewHolderBound(CardEditViewHolder.this);
                }
                return false;
            }
        });
    }

    /**
     * 传入数据信息
     *
     * @param data 数据信息
     */
    public void bind(ManageViewCardData data) {
        // A null card leaves the previously set text in place.
        if (data == null) {
            return;
        }
        itemText.setText(data.getCardName());
    }

    public HwImageView getDeleteButton() {
        return deleteButton;
    }
}
