/*
 * Backs a ListView of blacklisted web domains. Each entry is a StatusRecord whose label is the
 * domain and whose enabled flag serves as the row's checked state in edit mode. In normal mode a
 * row can be swiped to reveal a delete button, which removes the domain through
 * BrowserUtils.deleteDomains and from the local list. In edit mode swiping is disabled, a checkbox
 * appears, and deleteSelected removes every checked record at once. A SwipeItemMangerImpl tracks
 * the open rows, and the swipe interface methods delegate to it. setEditMode only stores the flag;
 * rows pick it up the next time getView runs, for example after notifyDatasetChanged.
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

import com.hihonor.android.widget.Attributes;
import com.hihonor.android.widget.SimpleSwipeListener;
import com.hihonor.android.widget.SwipeAdapterInterface;
import com.hihonor.android.widget.SwipeItemMangerImpl;
import com.hihonor.android.widget.SwipeItemMangerInterface;
import com.hihonor.android.widget.SwipeLayout;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 网页黑名单适配器
 *
 */

public class BlackListAdapter extends BaseAdapter implements SwipeAdapterInterface,
    SwipeItemMangerInterface {
    private static final String TAG = "BlackListAdapter";

    /**
     * Created from the constructor's context and used to inflate every new row.
     */
    private LayoutInflater inflater;

    // 数据集合
    private List<StatusRecord> dataList;

    // 上下文
    private Context context;

    // 是否在编辑模式
    private boolean editMode;

    // 当前孩子id
    private String userId;

    // 当前设备id
    private String deviceId;

    // 列表点击事件回调
    private OnItemClickListener itemClickListener;

    /**
     * Notified after deleteSelected has changed the list, so the host can react to the new
     * contents.
     */
    private OnDataChangedListener selectionListener;

    /**
     * Consulted on a long press of a row's surface in normal mode; its return value decides
     * whether the long press is consumed.
     */
    private OnItemLongClickListener itemLongClickListener;

    // 选中事件回调
    private OnItemCheckedListener checkListener;

    // 删除事件回调
    private OnItemBindListener deleteListener;

    /**
     * Created with this adapter; it records which positions and SwipeLayouts are open and applies
     * the mode set through setMode.
     */
    private SwipeItemMangerImpl swipeManager = new SwipeItemMangerImpl(this);

    /**
     * A single listener instance is shared by all rows, so its lastOpenTime limits the report to
     * one per second across the whole list.
     */
    private SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
        private long lastOpenTime = 0;

        @Override
        public void onOpen(SwipeLayout layout) {
            super.onOpen(layout);
            // Example: opens at T, T+400 ms and T+1200 ms report only at T and T+1200. The first
            // report happens because lastOpenTime is still 0, and the open at T+400 falls inside
            // the one-second window.
            if ((lastOpenTime == 0) || (System.currentTimeMillis() - lastOpenTime >= 1000)) {
                ReporterUtils.reportCode(800001246);
                lastOpenTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * BlackListAdapter构造函数
     *
     * @param context 上下文
     * @param userId 孩子id
     * @param deviceId 设备id
     * @param dataList 黑名单数据列表
     */
    public BlackListAdapter(Context context, String userId, String deviceId,
        List<StatusRecord> dataList) {
        this.context = context;
        this.userId = userId;
        this.deviceId = deviceId;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 关闭展开的item
     *
     * @param layout SwipeLayout
     */
    public void closeAllExcept(SwipeLayout layout) {
        this.swipeManager.closeAllExcept(layout);
    }

    /**
     * 关闭所有item
     */
    public void closeAllItems() {
        this.swipeManager.closeAllItems();
    }

    /**
     * 关闭指定位置的item
     *
     * @param position 位置
     */
    public void closeItem(int position) {
        this.swipeManager.closeItem(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the count-based loops in this class run zero times.
        if (dataList == null) {
            Logger2.error(TAG, "getCount -> mData is null");
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable across deletions.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Reports the id of the SwipeLayout inside each row; it is the same for every position.
        return R.id.swipe_item;
    }

    /**
     * 获取模式
     *
     * @return Attributes.Mode
     */
    public Attributes.Mode getMode() {
        return this.swipeManager.getMode();
    }

    /**
     * 获取展开的item的位置
     *
     * @return item的位置
     */
    public List<Integer> getOpenItems() {
        return this.swipeManager.getOpenItems();
    }

    /**
     * 获取展开的item的SwipeLayout
     *
     * @return SwipeLayout
     */
    public List<SwipeLayout> getOpenLayouts() {
        return this.swipeManager.getOpenLayouts();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        WebItemHolder webItemHolder;
        View viewItem;
        // A new row is inflated with its holder stored as the tag; otherwise the recycled row's
        // holder is reused. The swipe and bottom views are looked up on every call because the
        // holder does not cache them.
        if (convertView == null) {
            webItemHolder = new WebItemHolder();
            viewItem = inflater.inflate(R.layout.item_web_blacklist, null);
            webItemHolder.domainText = viewItem.findViewById(R.id.web_domain);
            webItemHolder.checkBox = viewItem.findViewById(R.id.web_check_box);
            viewItem.setTag(webItemHolder);
        } else {
            viewItem = convertView;
            webItemHolder = (WebItemHolder) convertView.getTag();
        }
        HwCheckBox checkBox = webItemHolder.checkBox;
        // Visibility is set on every bind because the row may be recycled from a row bound in the
        // other mode.
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        SwipeLayout swipeLayout = viewItem.findViewById(R.id.swipe_item);
        RelativeLayout bottomItem = viewItem.findViewById(R.id.bottom_item);
        // 编辑态时不可展开
        swipeLayout.setSwipeEnabled(!editMode);

        // ListView passes positions within getCount, so a record comes back here rather than null.
        StatusRecord statusRecord = getItemData(position);
        webItemHolder.domainText.setText(statusRecord.getLabel());

        if (editMode) {
            bindCheckBox(checkBox, statusRecord, position);
            // In edit mode a tap on the surface goes to itemClickListener with the position bound
            // here.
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
                    // Returns false when no listener is set, so the long press is not consumed.
                    return (itemLongClickListener != null) && itemLongClickListener.onItemLongClick(
                        view, position);
                }
            });

            // The delete panel sits at the end edge: the left for right-to-left locales, the right
            // otherwise.
            if ((TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL)) {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomItem);
            } else {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomItem);
            }
            // Removing before adding keeps the shared listener attached only once per row, however
            // many times the row is rebound.
            swipeLayout.removeSwipeListener(swipeListener);
            swipeLayout.addSwipeListener(swipeListener);
            // Resets the row to closed on every bind, so a recycled row that was left open does
            // not appear open for a different domain.
            swipeLayout.close(false, false);
            swipeLayout.setClickToClose(true);
            // 删除按钮
            bindDeleteButton(statusRecord, bottomItem);
        }
        return viewItem;
    }

    /**
     * 删除选中的item数据
     */
    public void deleteSelected() {
        final int itemCount = getCount();
        ArrayList<String> domains = new ArrayList<>(0);
        // Walks from the last index down so that removing a checked record does not shift the
        // indices still to be visited. Example with A (checked), B, C (checked): i=2 removes C,
        // i=1 keeps B and i=0 removes A. This leaves [B], with domains [C, A].
        for (int i = itemCount - 1; i >= 0; i--) {
            final StatusRecord itemData = getItemData(i);
            if (!itemData.isEnabled()) {
                continue;
            }
            domains.add(itemData.getLabel());
            // Items leave the local list whether or not deleteDomains succeeds; its result only
            // decides whether the toast shows.
            dataList.remove(itemData);
        }

        // The count is taken for the plural toast; when nothing was checked it is 0, and
        // deleteDomains still receives an empty list.
        final int domainCount = domains.size();
        if (BrowserUtils.deleteDomains(userId, deviceId, domains)) {
            Toast.makeText(context, context.getResources()
                .getQuantityString(R.plurals.web_delete_blacklist_success, domainCount,
                    domainCount), Toast.LENGTH_SHORT).show();
        }

        // Runs whether or not deleteDomains succeeded, and before the list view is refreshed.
        if (selectionListener != null) {
            selectionListener.onDataChanged();
        }
        notifyDatasetChanged();
    }

    /**
     * 判断是否展开
     *
     * @param position 位置
     * @return 是否展开
     */
    public boolean isOpen(int position) {
        return this.swipeManager.isOpen(position);
    }

    /**
     * 已选中Item个数
     *
     * @return 已选中个数
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // No entry may be null, since each one is dereferenced without a check, as in the
            // other selection loops.
            if (getItemData(i).isEnabled()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * 获取position位置的数据
     *
     * @param position 位置
     * @return 黑名单数据
     */
    public StatusRecord getItemData(int position) {
        // Any out-of-range position, including every position on a null list where getCount is 0,
        // returns null with a warning instead of throwing.
        if ((position < 0) || (position >= getCount())) {
            Logger2.warn(TAG, "getItem index out of bounds");
            return null;
        }
        return dataList.get(position);
    }

    /**
     * 检查是否全部选中
     *
     * @return true / false
     */
    public boolean isAllChecked() {
        // An empty list counts as all checked, because the loop never finds an unchecked record.
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (!getItemData(i).isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否为全部未选中
     *
     * @return true / false
     */
    public boolean isNoneChecked() {
        // Mirrors isAllChecked and stops at the first checked record; an empty list also returns
        // true here.
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItemData(i).isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重新加载数据
     */
    public void notifyDatasetChanged() {
        // Thin wrapper over BaseAdapter.notifyDataSetChanged, used after each change this adapter
        // makes to the list or to the check flags.
        super.notifyDataSetChanged();
    }

    /**
     * 是否为编辑模式
     *
     * @return true / false
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 展开指定位置item
     *
     * @param position 位置
     */
    public void openItem(int position) {
        swipeManager.openItem(position);
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Sets the flag on each record and refreshes once after the loop. The check listener does
        // not fire, because bindCheckBox restores each checkbox while its listener is detached.
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            StatusRecord item = getItemData(i);
            item.setEnabled(true);
        }
        notifyDatasetChanged();
    }

    /**
     * 全部反选
     */
    public void deselectAll() {
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            final StatusRecord item = getItemData(i);
            item.setEnabled(false);
        }
        notifyDatasetChanged();
    }

    /**
     * 删除展开SwipeLayout对象
     *
     * @param swipeLayout SwipeLayout
     */
    public void removeShownLayouts(SwipeLayout swipeLayout) {
        swipeManager.removeShownLayouts(swipeLayout);
    }

    /**
     * 设置编辑模式
     *
     * @param editMode true/ false
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * 设置模式
     *
     * @param mode Attributes.Mode
     */
    public void setMode(Attributes.Mode mode) {
        this.swipeManager.setMode(mode);
    }

    /**
     * 设置选中变化回调
     *
     * @param listener DataChangedListener
     */
    public void setOnSelectionListener(OnDataChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置复选框点击事件回调
     *
     * @param listener OnItemCheckedListener
     */
    public void setOnCheckListener(OnItemCheckedListener listener) {
        this.checkListener = listener;
    }

    /**
     * 设置item点击事件回调
     *
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置删除事件回调
     *
     * @param listener DeleteListener
     */
    public void setOnDeleteListener(OnItemBindListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 设置列表长按事件回调
     *
     * @param listener OnItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 删除按钮事件
     *
     * @param item 数据
     * @param bottomItem Adapter项中的底部按钮
     */
    private void bindDeleteButton(final StatusRecord item, RelativeLayout bottomItem) {
        // The click handler captures the record, not the position, so it deletes the record this
        // row showed when it was bound, even if the list has shifted since.
        HwImageView deleteButton = bottomItem.findViewById(R.id.img_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the single domain in a list so it can use the same BrowserUtils call and
                // plural string as deleteSelected; deleteNumber is therefore 1.
                ArrayList<String> domains = new ArrayList<>(0);
                domains.add(item.getLabel());
                final int deleteNumber = domains.size();
                // As with deleteSelected, the toast depends on deleteDomains but the row is
                // removed locally regardless.
                if (BrowserUtils.deleteDomains(userId, deviceId, domains)) {
                    Toast.makeText(context, context.getResources()
                        .getQuantityString(R.plurals.web_delete_blacklist_success, deleteNumber,
                            deleteNumber), Toast.LENGTH_SHORT).show();
                }
                // Removal, refresh and the deleteListener callback happen only when the list
                // exists; the callback receives the removed record after the refresh.
                if (dataList != null) {
                    dataList.remove(item);
                    notifyDatasetChanged();
                    if (deleteListener != null) {
                        deleteListener.onItemBind(item);
                    }
                } else {
                    Logger2.error(TAG, "deleteImage -> mData is null");
                }
            }
        });
    }

    /**
     * 选中框绑定动作
     *
     * @param checkBox CheckBox
     * @param item 当前绑定数据
     * @param position 当前绑定数据位置
     */
    private void bindCheckBox(HwCheckBox checkBox, StatusRecord item, final int position) {
        // 先将之前的listener设置为null
        checkBox.setOnCheckedChangeListener(null);
        // No listener is attached while the stored state is applied, so restoring a recycled row
        // does not report a check change to the listener of the position that row showed before.
        checkBox.setChecked(item.isEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Reports the new state with the position bound at this time. The record's enabled
                // flag is not changed here, so the listener has to update it for the selection
                // methods to see the change.
                if (checkListener != null) {
                    checkListener.onItemChecked(checkBox, isChecked, position);
                }
            }
        });
    }

    /**
     * 联网黑名单ViewHolder
     */
    private static class WebItemHolder {
        private HwTextView domainText;

        private HwCheckBox checkBox;
    }
}
