/*
 * Backs a list of blocked web domains, with one row per StatusRecord showing its label. A row can
 * either be swiped open to reveal a delete button or, in check mode, show a checkbox for bulk
 * selection. Each record's enabled flag serves as its selection state, and selectAll, deselectAll,
 * the count and all/none queries and deleteSelectedItems all read or write that flag. Both kinds
 * of delete pass labels to BrowserUtils.deleteDomains with the stored user and device ids, drop
 * the records from the held list, show a toast only when that call returns true, and then notify
 * listeners. Swipe open/close bookkeeping is handed to a SwipeItemMangerImpl.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate.OnDataChangedListener;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate.OnItemBindListener;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate.OnItemCheckedListener;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate.OnItemClickListener;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate.OnItemLongClickListener;
import com.hihonor.parentcontrol.parent.data.StatusRecord;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import huawei.android.widget.Attributes;
import huawei.android.widget.SimpleSwipeListener;
import huawei.android.widget.SwipeAdapterInterface;
import huawei.android.widget.SwipeItemMangerImpl;
import huawei.android.widget.SwipeItemMangerInterface;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlackListAdapter2 extends BaseAdapter implements SwipeAdapterInterface, SwipeItemMangerInterface {
    private Context context;

    private LayoutInflater inflater;

    /**
     * The caller's list is held directly rather than copied, so every removal made here also
     * shrinks the caller's list. It may be null, which getCount treats as empty.
     */
    private List<StatusRecord> items;

    /**
     * When true, rows show checkboxes and swiping is disabled. When false, rows can be swiped to
     * reveal their delete button.
     */
    private boolean checkMode;

    private OnItemCheckedListener checkChangeListener;

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    /**
     * Told, through onItemBind, about each record removed by its row's delete button, after the
     * list has already been refreshed.
     */
    private OnItemBindListener deleteListener;

    private String userId;

    private String deviceId;

    /**
     * Called once after each deleteSelectedItems. Single-row deletes from the swipe button do not
     * call it.
     */
    private OnDataChangedListener selectionChangedListener;

    /**
     * Tracks which swipe rows are open. Every SwipeItemMangerInterface method of this adapter
     * forwards to it.
     */
    private SwipeItemMangerImpl swipeItemManager = new SwipeItemMangerImpl(this);
    /**
     * One instance is shared by all rows. It reports a fixed event code when a row is swiped open,
     * throttled across the whole list.
     */
    private SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
        // 上次上报滑动事件的时间戳
        private long lastSwipeTime = 0;

        @Override
        public void onOpen(SwipeLayout layout) {
            super.onOpen(layout);
            // 上报侧边滑动事件
            if (lastSwipeTime == 0 || System.currentTimeMillis() - lastSwipeTime >= 1000L) {
                ReporterUtils.reportCode(800001246);
                lastSwipeTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * BlackListAdapter2
     *
     * @param context   context
     * @param userId    userId
     * @param deviceId  deviceId
     * @param blackList blackList
     */
    public BlackListAdapter2(Context context, String userId, String deviceId, List<StatusRecord> blackList) {
        this.context = context;
        this.userId = userId;
        this.deviceId = deviceId;
        this.items = blackList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing and getItemAt returns null for
        // every index.
        if (items == null) {
            Logger2.error("BlackListAdapter", "getCount -> mData is null");
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever an earlier record is removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final WebItemViewHolder holder;
        // A new row caches its domain text and checkbox in a holder kept as the view tag, and
        // recycled rows reuse it. The swipe layout and the bottom item are looked up on every call
        // instead.
        if (convertView == null) {
            holder = new WebItemViewHolder();
            rowView = inflater.inflate(R.layout.item_web_blacklist, null);
            holder.domainView = rowView.findViewById(R.id.web_domain);
            holder.checkBox = rowView.findViewById(R.id.web_check_box);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (WebItemViewHolder) rowView.getTag();
        }
        final HwCheckBox checkBox = holder.checkBox;
        if (checkMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        SwipeLayout swipeLayout = rowView.findViewById(R.id.swipe_item);
        RelativeLayout bottomItem = rowView.findViewById(R.id.bottom_item);
        // Swiping is off in check mode, so a drag cannot reveal the delete button while the user
        // is selecting.
        swipeLayout.setSwipeEnabled(!checkMode);

        // Set StatusRecord
        StatusRecord item = getItemAt(position);

        holder.domainView.setText(item.getLabel());

        if (checkMode) {
            bindCheckBox(checkBox, item, position);
            // In check mode a tap on the row only forwards the position to itemClickListener. The
            // adapter does not toggle the record itself.
            swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        } else {
            swipeLayout.getSurfaceView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns false, so the event is not consumed, when no long-click listener is
                    // set.
                    return itemLongClickListener != null && itemLongClickListener.onItemLongClick(view, position);
                }
            });

            // The delete button is dragged in from the trailing edge: the left edge for
            // right-to-left locales and the right edge otherwise.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomItem);
            } else {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomItem);
            }
            // Removing before adding keeps the one shared listener from being registered on the
            // same recycled row more than once.
            swipeLayout.removeSwipeListener(swipeListener);
            swipeLayout.addSwipeListener(swipeListener);
            // A recycled view may still be open from the item it showed before, so each bind
            // closes it first.
            swipeLayout.close(false, false);

            swipeLayout.setClickToClose(true);

            // Rebinding the button on every call makes its click act on the record now shown in
            // this row.
            bindDeleteButton(item, bottomItem);
        }

        return rowView;
    }

    /**
     * 获取单项
     *
     * @param index 列表索引
     * @return 单项StatusRecord
     */
    public StatusRecord getItemAt(int index) {
        // Returns null for any index outside 0 to count minus 1.
        if (index >= 0 && index < getCount()) {
            return items.get(index);
        } else {
            Logger2.warn("BlackListAdapter", "getItem index out of bounds");
            return null;
        }
    }

    /**
     * 获取选中项的数量
     *
     * @return 选中项的数量
     */
    public int getCheckedCount() {
        // Counts records whose enabled flag is set, which in check mode is the checked state.
        int count = 0;
        int len = getCount();
        for (int i = 0; i < len; i++) {
            StatusRecord item = getItemAt(i);
            if (item.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断是否已经全选
     *
     * @return (是 true)实现结果
     */
    public boolean isAllChecked() {
        // An empty list counts as all checked, because the loop finds no unchecked record.
        int len = getCount();
        for (int i = 0; i < len; i++) {
            StatusRecord item = getItemAt(i);
            if (!item.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否选中项为空
     *
     * @return (是 true)实现结果
     */
    public boolean isNoneChecked() {
        // An empty list also counts as none checked, so with zero items both isAllChecked and
        // isNoneChecked return true.
        int len = getCount();
        for (int i = 0; i < len; i++) {
            StatusRecord item = getItemAt(i);
            if (item.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public void notifyDatasetChanged() {
        // A plain pass-through to BaseAdapter.notifyDataSetChanged. Every mutation in this class
        // refreshes through it.
        super.notifyDataSetChanged();
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * 设置选中模式
     *
     * @param checkMode 选中模式
     */
    public void setCheckMode(boolean checkMode) {
        // Only stores the flag. Rows switch between checkbox and swipe layout the next time they
        // are bound.
        this.checkMode = checkMode;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Sets every record enabled and then refreshes, so the bound checkboxes show the new
        // state.
        int len = getCount();
        for (int i = 0; i < len; i++) {
            StatusRecord item = getItemAt(i);
            item.setEnabled(true);
        }
        notifyDatasetChanged();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        // Clears every record's enabled flag and then refreshes the rows.
        int len = getCount();
        for (int i = 0; i < len; i++) {
            StatusRecord item = getItemAt(i);
            item.setEnabled(false);
        }
        notifyDatasetChanged();
    }

    /**
     * 删除选中项
     */
    public void deleteSelectedItems() {
        int len = getCount();
        // 获取所有checked的blackList
        ArrayList<String> list = new ArrayList<>(0);
        // Walks from the end so a removal does not shift the indexes still to be visited. For
        // example, with checked records at 1 and 3, removing 3 first leaves 1 in place. Labels are
        // therefore gathered in reverse list order.
        for (int i = len - 1; i >= 0; i--) {
            StatusRecord item = getItemAt(i);
            if (item.isEnabled()) {
                list.add(item.getLabel());
                // Items leave the local list whether or not deleteDomains succeeds. Only the
                // toast depends on its result.
                items.remove(item);
            }
        }
        // num is the count of selected records. It serves both as the plural selector and as the
        // toast's format argument.
        int num = list.size();
        // A single call deletes all selected labels for this user and device. With nothing
        // selected, it is still called with an empty list.
        if (BrowserUtils.deleteDomains(userId, deviceId, list)) {
            Toast.makeText(context, context.getResources().
                            getQuantityString(R.plurals.web_delete_blacklist_success, num, num),
                    Toast.LENGTH_SHORT).show();
        }
        // The listener is told about the change even when deleteDomains returned false.
        if (selectionChangedListener != null) {
            selectionChangedListener.onDataChanged();
        }
        // The refresh comes after the listener call, so the rows are redrawn from the list that
        // has already been shortened.
        notifyDatasetChanged();
    }

    /**
     * 设置checkbox选中时监听
     *
     * @param checkChangeListener 实现类
     */
    public void setCheckChangeListener(OnItemCheckedListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionChangedListener(OnDataChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    public void setDeleteListener(OnItemBindListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, so the swipe manager finds the layout the same
        // way for every position.
        return R.id.swipe_item;
    }

    @Override
    public Attributes.Mode getMode() {
        return this.swipeItemManager.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.swipeItemManager.setMode(mode);
    }

    @Override
    public void openItem(int position) {
        this.swipeItemManager.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        this.swipeItemManager.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        this.swipeItemManager.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        this.swipeItemManager.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return this.swipeItemManager.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return this.swipeItemManager.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        this.swipeItemManager.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return this.swipeItemManager.isOpen(position);
    }

    private void bindDeleteButton(final StatusRecord item, RelativeLayout bottomItem) {
        HwImageView imgDelete = bottomItem.findViewById(R.id.img_delete);
        // The new click listener replaces the one set at the previous bind. It captures this row's
        // record rather than the record the recycled view last showed.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes only this record's label through the same call that bulk delete uses, so
                // the toast uses the plural form for a count of 1.
                ArrayList<String> list = new ArrayList<>(0);
                list.add(item.getLabel());
                int num = list.size();
                if (BrowserUtils.deleteDomains(userId, deviceId, list)) {
                    Toast.makeText(context, context.getResources().
                                    getQuantityString(R.plurals.web_delete_blacklist_success, num, num),
                            Toast.LENGTH_SHORT).show();
                }
                // As with bulk delete, the item is removed locally even if deleteDomains failed.
                if (items != null) {
                    items.remove(item);
                    notifyDatasetChanged();
                    // deleteListener runs after the refresh and receives the record that was
                    // removed.
                    if (deleteListener != null) {
                        deleteListener.onItemBind(item);
                    }
                } else {
                    Logger2.error("BlackListAdapter", "deleteImage -> mData is null");
                }
            }
        });
    }

    private void bindCheckBox(HwCheckBox checkbox, final StatusRecord item, final int pos) {
        // The listener is cleared before setChecked, so restoring the record's state on a recycled
        // row is not reported to checkChangeListener as a user change.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(item.isEnabled());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards only the new state and the position. The record's enabled flag is left
                // for the listener to update.
                if (checkChangeListener != null) {
                    checkChangeListener.onItemChecked(buttonView, isChecked, pos);
                }
            }
        });
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Caches the two row views that are found once per inflated row.
     */
    private static class WebItemViewHolder {
        private HwTextView domainView;

        private HwCheckBox checkBox;
    }
}
