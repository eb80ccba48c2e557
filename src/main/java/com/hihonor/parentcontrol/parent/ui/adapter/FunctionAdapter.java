/*
 * Shows function items in one of two modes chosen by the constructor. Mode 0 shows the selected
 * functions as deletable rows, padded with id-0 placeholder items up to three rows. Any other mode
 * shows addable items. allItems holds the real data and displayItems holds what is drawn, and
 * setData refills both. editMode switches taps from opening the function through ControlItemUtils
 * to the add or delete callbacks. swapItems and moveItem reorder rows, and moveItem reports the
 * move through OnItemActionListener.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.FunctionItem;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor's list is kept directly, and setData clears it before copying, so the
     * caller's list is emptied and refilled as well.
     */
    private List<FunctionItem> allItems;
    /**
     * What is drawn: the real items, followed by placeholders in mode 0. Positions in all
     * RecyclerView callbacks index this list.
     */
    private List<FunctionItem> displayItems;
    private LayoutInflater inflater;
    /**
     * Which listeners are set depends on the constructor. The first sets only addListener; the
     * second sets actionListener and emptyClickListener. The others stay null.
     */
    private OnItemAddListener addListener;
    private OnItemActionListener actionListener;
    private OnEmptyClickListener emptyClickListener;
    private int mode;//0：已选功能列表（含占位项），其他：可添加功能列表
    /**
     * The click listeners read this field at tap time, so a change affects rows that are already
     * bound. setEditMode also redraws them.
     */
    public boolean editMode = false;
    private View.OnLongClickListener longClickListener;

    /**
     * Copies the items into both lists. In mode 0, 1 item gives an allItems of 1 and a
     * displayItems of 3: the item plus two placeholders with id 0 and an empty name. 3 or more
     * items get no placeholders.
     */
    public void setData(ArrayList currentItems){
        allItems.clear();
        displayItems.clear();
        if(currentItems.size()>0){
            allItems.addAll(currentItems);
            displayItems.addAll(currentItems);
        }
        if(mode == 0 && currentItems.size() < 3){
            for(int i=0;i<3-currentItems.size();i++){
                displayItems.add(new FunctionItem(0,R.drawable.ic_empty_add_item,""));
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Receives the id of an item tapped in edit mode in the addable list.
     */
    public interface OnItemAddListener {
        void add(int id);
    }

    /**
     * onItemMove is forwarded from moveItem. onItemDelete receives the id of an item tapped in
     * edit mode in the selected list.
     */
    public interface OnItemActionListener{
        void onItemMove(int srcIndex,int toIndex);
        void onItemDelete(int id);
    }

    /**
     * Fires when a placeholder's image is tapped outside edit mode.
     */
    public interface OnEmptyClickListener{
        void onClick();
    }

    /**
     * Holder for the addable list. Its badge shows the add icon.
     */
    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        private HwTextView textView;
        private HwImageView imageView;
        private HwImageView addOrDeleteView;
        public FunctionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_function);
            textView = itemView.findViewById(R.id.tv_function);
            addOrDeleteView = itemView.findViewById(R.id.add_or_delete);
        }
    }

    /**
     * Placeholder holder. Only the icon and the label are used.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder{

        private HwTextView textView;
        private HwImageView imageView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_function);
            textView = itemView.findViewById(R.id.tv_function);
        }
    }

    /**
     * Holder for a real item in the selected list. Its badge shows the delete icon.
     */
    static class DeleteFunctionViewHolder extends RecyclerView.ViewHolder {
        private HwTextView textView;
        private HwImageView imageView;
        private HwImageView addOrDeleteView;
        public DeleteFunctionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_function);
            textView = itemView.findViewById(R.id.tv_function);
            addOrDeleteView = itemView.findViewById(R.id.add_or_delete);
        }
    }

    /**
     * Constructor for the addable list. displayItems starts empty, so nothing shows until setData,
     * even if allItem has entries.
     */
    public FunctionAdapter(Context context,List<FunctionItem> allItem,int mode, OnItemAddListener listener,View.OnLongClickListener longClickListener) {
        this.context = context;
        allItems = allItem;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.addListener = listener;
        this.longClickListener = longClickListener;
        displayItems = new ArrayList<>();
    }

    /**
     * Constructor for the selected list, with action and placeholder listeners. As with the other
     * constructor, rows appear only after setData.
     */
    public FunctionAdapter(Context context,List<FunctionItem> allItem,int mode, OnItemActionListener actionListener,View.OnLongClickListener longClickListener,OnEmptyClickListener emptyClickListener) {
        this.context = context;
        allItems = allItem;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.actionListener = actionListener;
        this.longClickListener = longClickListener;
        this.emptyClickListener = emptyClickListener;
        displayItems = new ArrayList<>();
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Counts real items only, unlike getItemCount, which includes placeholders.
     */
    public int getDataCount(){
        return allItems.size();
    }

    /**
     * True when every displayed item has id 0, which includes an empty list.
     */
    private boolean isPlaceholderOnly(){
        for(FunctionItem item : displayItems){
            if(item.getId() != 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Swaps entries in displayItems only, not in allItems. It then animates the move and rebinds
     * every row, so each row's click listener is rebuilt with the item now at its position.
     */
    public void swapItems(int srcIndex,int toIndex){
        Collections.swap(displayItems,srcIndex,toIndex);
        notifyItemMoved(srcIndex,toIndex);
        notifyItemRangeChanged(0,getItemCount());
    }

    /**
     * Only reports the move; the data change is left to the listener. Needs the second
     * constructor, since actionListener is otherwise null.
     */
    public void moveItem(int srcIndex,int toIndex){
        actionListener.onItemMove(srcIndex,toIndex);
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Id 0 marks a placeholder (type 0), and any other id is type 1. Outside mode 0,
        // onCreateViewHolder ignores the type.
        if(displayItems.get(position).getId() == 0){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(inflater == null || parent == null){
            return null;
        }
        // Every holder kind inflates the same layout. Mode and type only choose the holder class.
        View view = inflater.inflate(R.layout.up_item, parent, false);
        if(view != null){
            if(mode == 0){
                if(viewType == 1){
                    return new DeleteFunctionViewHolder(view);
                }else{
                    return new EmptyViewHolder(view);
                }
            }else{
                return new FunctionViewHolder(view);
            }
        }else{
            return null;
        }
    }

    private void bindFunctionItem(RecyclerView.ViewHolder holder,final int position,FunctionItem itemData) {
        FunctionViewHolder functionViewHolder = (FunctionViewHolder)holder;
        functionViewHolder.imageView.setImageResource(displayItems.get(position).getIconResId());
        functionViewHolder.textView.setText(displayItems.get(position).getName());
        functionViewHolder.addOrDeleteView.setImageResource(R.drawable.ic_add_function);

        if(editMode){
            functionViewHolder.addOrDeleteView.setVisibility(View.VISIBLE);
        }else{
            functionViewHolder.addOrDeleteView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures itemData, so a row acts on the item
        // it was last bound with.
        functionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editMode){
                    addListener.add(itemData.getId());
                }else{
                    ControlItemUtils.openControlItem(itemData,context);
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = functionViewHolder.itemView.getLayoutParams();
        // The top margin is set only when the row has GridLayoutManager layout params.
        if(layoutParams instanceof GridLayoutManager.LayoutParams){
            GridLayoutManager.LayoutParams newLayoutParams = (GridLayoutManager.LayoutParams) layoutParams;
            newLayoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.magic_dimens_element_vertical_middle);
            functionViewHolder.itemView.setLayoutParams(newLayoutParams);
        }
    }

    private void bindEmptyItem(RecyclerView.ViewHolder holder) {
        EmptyViewHolder viewHolder = (EmptyViewHolder)holder;
        // Placeholder labels are hidden when only placeholders are shown, and shown when real
        // items are present.
        if (isPlaceholderOnly()){
            viewHolder.textView.setVisibility(View.GONE);
        }else{
            viewHolder.textView.setVisibility(View.VISIBLE);
        }
        if(editMode){
            // Edit mode returns before a listener is set. A listener from an earlier bind stays,
            // but it checks editMode and does nothing.
            viewHolder.imageView.setImageResource(R.drawable.ic_empty_item);
            return;
        }
        viewHolder.imageView.setImageResource(R.drawable.ic_empty_add_item);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode){
                    //do nothing
                }else{
                    emptyClickListener.onClick();
                }
            }
        });
    }

    private void bindDeleteItem(RecyclerView.ViewHolder holder,final int position,FunctionItem itemData) {
        DeleteFunctionViewHolder deleteFunctionViewHolder = (DeleteFunctionViewHolder)holder;
        deleteFunctionViewHolder.imageView.setImageResource(displayItems.get(position).getIconResId());
        deleteFunctionViewHolder.textView.setText(displayItems.get(position).getName());
        deleteFunctionViewHolder.addOrDeleteView.setImageResource(R.drawable.ic_delete_function);
        if(editMode){
            deleteFunctionViewHolder.addOrDeleteView.setVisibility(View.VISIBLE);
        }else{
            deleteFunctionViewHolder.addOrDeleteView.setVisibility(View.GONE);
        }
        // The listener sits on the whole row and reads editMode at tap time. It deletes by id in
        // edit mode and otherwise opens the function.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    actionListener.onItemDelete(itemData.getId());
                } else {
                    ControlItemUtils.openControlItem(itemData, context);
                }
            }
        });
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(displayItems == null || displayItems.isEmpty()){
            return;
        }
        FunctionItem itemData = displayItems.get(position);
        if(itemData == null){
            return;
        }
        // The same long-click listener is attached to every row, placeholders included.
        holder.itemView.setOnLongClickListener(longClickListener);
        if(mode == 0){//已选功能列表
            int viewType = getItemViewType(position);
            if(viewType == 1){
                bindDeleteItem(holder,position,itemData);
            }else{
                bindEmptyItem(holder);
            }
        }else{//可添加功能列表
            // The type check keeps the cast in bindFunctionItem from failing on another holder
            // kind.
            if (holder instanceof FunctionViewHolder) {
                bindFunctionItem(holder,position,itemData);
            }
        }
    }
}
