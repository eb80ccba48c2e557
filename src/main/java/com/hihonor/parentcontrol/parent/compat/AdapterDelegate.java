/*
 * Wraps one of two blacklist list adapters behind a single API so that screens do not need to know
 * which SDK the device provides. The constructor builds only the adapter matching
 * VersionCompat.isUseNewApi(), and every later method repeats the same check to forward the call
 * to that adapter, mapping to its method names (for example deleteSelectedItems, getItemAt,
 * isCheckMode on the older adapter). The nested listener interfaces are passed straight into both
 * adapters' setters, so callers implement them once for either adapter.
 */
package com.hihonor.parentcontrol.parent.compat;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import com.hihonor.parentcontrol.parent.data.StatusRecord;
import com.hihonor.parentcontrol.parent.ui.adapter.BlackListAdapter;
import com.hihonor.parentcontrol.parent.ui.adapter.BlackListAdapter2;

import java.util.List;

/**
 * 委托类：根据是否使用Magic SDK选择不同的Adapter实现
 * <p>
 * 封装BlackListAdapter/BlackListAdapter2的选择逻辑
 */
public class AdapterDelegate {
    /**
     * 使用Magic SDK时的Adapter
     */
    private BlackListAdapter modernAdapter;

    /**
     * 未使用Magic SDK时的Adapter
     */
    private BlackListAdapter2 legacyAdapter;

    /**
     * 构造函数
     *
     * @param context      Context
     * @param deviceId     设备ID
     * @param userId       用户ID
     * @param blackList    黑名单数据
     */
    public AdapterDelegate(Context context, String deviceId, String userId,
            List<StatusRecord> blackList) {
        // Only one field is filled here and the other stays null. After the first check the flag
        // is cached, so later methods take the same branch as this one and only use the adapter
        // that exists.
        if (VersionCompat.isUseNewApi()) {
            modernAdapter = new BlackListAdapter(context, deviceId, userId, blackList);
        } else {
            legacyAdapter = new BlackListAdapter2(context, deviceId, userId, blackList);
        }
    }

    /**
     * 删除选中的项目
     */
    public void deleteSelected() {
        if (VersionCompat.isUseNewApi()) {
            // The call goes to deleteSelected on one adapter and to deleteSelectedItems on the
            // other; how items are removed and what is refreshed is left to the adapter.
            modernAdapter.deleteSelected();
        } else {
            legacyAdapter.deleteSelectedItems();
        }
    }

    /**
     * 获取Adapter实例
     *
     * @return ListAdapter实例
     */
    public ListAdapter getAdapter() {
        if (VersionCompat.isUseNewApi()) {
            // Both adapter classes are returned as ListAdapter, so each must implement it; callers
            // attach this object to their list view, not the delegate.
            return modernAdapter;
        } else {
            return legacyAdapter;
        }
    }

    /**
     * 获取已选中的项目数量
     *
     * @return 已选中数量
     */
    public int getCheckedCount() {
        if (VersionCompat.isUseNewApi()) {
            // The count is kept by the adapter itself, so it follows the selections made through
            // its own checkbox handling.
            return modernAdapter.getCheckedCount();
        } else {
            return legacyAdapter.getCheckedCount();
        }
    }

    /**
     * 获取数据总数
     *
     * @return 数据数量
     */
    public int getCount() {
        if (VersionCompat.isUseNewApi()) {
            return modernAdapter.getCount();
        } else {
            return legacyAdapter.getCount();
        }
    }

    /**
     * 获取指定位置的数据项
     *
     * @param position 位置
     * @return StatusRecord
     */
    public StatusRecord getItem(int position) {
        if (VersionCompat.isUseNewApi()) {
            // Both adapters return the StatusRecord at that position directly, through getItemData
            // or getItemAt.
            return modernAdapter.getItemData(position);
        } else {
            return legacyAdapter.getItemAt(position);
        }
    }

    /**
     * 是否全部选中
     *
     * @return true如果全部选中
     */
    public boolean isAllChecked() {
        if (VersionCompat.isUseNewApi()) {
            return modernAdapter.isAllChecked();
        } else {
            return legacyAdapter.isAllChecked();
        }
    }

    /**
     * 是否没有选中项
     *
     * @return true如果没有选中项
     */
    public boolean isNoneChecked() {
        if (VersionCompat.isUseNewApi()) {
            return modernAdapter.isNoneChecked();
        } else {
            return legacyAdapter.isNoneChecked();
        }
    }

    /**
     * 是否处于编辑模式
     *
     * @return true如果处于编辑模式
     */
    public boolean isEditMode() {
        if (VersionCompat.isUseNewApi()) {
            // Edit mode on the first adapter corresponds to check mode on the second, matching
            // setEditMode below.
            return modernAdapter.isEditMode();
        } else {
            return legacyAdapter.isCheckMode();
        }
    }

    /**
     * 通知数据已更新
     */
    public void notifyDataChanged() {
        if (VersionCompat.isUseNewApi()) {
            modernAdapter.notifyDatasetChanged();
        } else {
            legacyAdapter.notifyDatasetChanged();
        }
    }

    /**
     * 进入选择模式（全选）
     */
    public void enterSelectMode() {
        if (VersionCompat.isUseNewApi()) {
            // Despite the name, this only calls selectAll on the adapter; it does not switch edit
            // mode, so callers use setEditMode for that.
            modernAdapter.selectAll();
        } else {
            legacyAdapter.selectAll();
        }
    }

    /**
     * 退出选择模式（取消全选）
     */
    public void exitSelectMode() {
        if (VersionCompat.isUseNewApi()) {
            // This only calls deselectAll on the adapter and leaves edit mode as it is.
            modernAdapter.deselectAll();
        } else {
            legacyAdapter.deselectAll();
        }
    }

    /**
     * 设置是否处于编辑模式
     *
     * @param isEdit true显示编辑模式
     */
    public void setEditMode(boolean isEdit) {
        if (VersionCompat.isUseNewApi()) {
            modernAdapter.setEditMode(isEdit);
        } else {
            // The same flag sets check mode on the older adapter.
            legacyAdapter.setCheckMode(isEdit);
        }
    }

    /**
     * 设置数据变化监听器
     *
     * @param listener 监听器
     */
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        if (VersionCompat.isUseNewApi()) {
            // The listener is registered as a selection listener, so onDataChanged fires whenever
            // the adapter reports a selection change.
            modernAdapter.setOnSelectionListener(listener);
        } else {
            legacyAdapter.setSelectionChangedListener(listener);
        }
    }

    /**
     * 设置Checkbox状态变化监听器
     *
     * @param listener 监听器
     */
    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        if (VersionCompat.isUseNewApi()) {
            modernAdapter.setOnCheckListener(listener);
        } else {
            legacyAdapter.setCheckChangeListener(listener);
        }
    }

    /**
     * 设置Item点击监听器
     *
     * @param listener 监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (VersionCompat.isUseNewApi()) {
            modernAdapter.setOnItemClickListener(listener);
        } else {
            legacyAdapter.setItemClickListener(listener);
        }
    }

    /**
     * 设置删除监听器
     *
     * @param listener 监听器
     */
    public void setOnItemBindListener(OnItemBindListener listener) {
        if (VersionCompat.isUseNewApi()) {
            // The bind listener is passed to each adapter's delete-listener setter, so onItemBind
            // receives whatever StatusRecord the adapter reports through that hook.
            modernAdapter.setOnDeleteListener(listener);
        } else {
            legacyAdapter.setDeleteListener(listener);
        }
    }

    /**
     * Item长按监听器
     *
     * @param listener 监听器
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (VersionCompat.isUseNewApi()) {
            // The boolean returned by onItemLongClick is handed back through the adapter's
            // long-click handling.
            modernAdapter.setOnItemLongClickListener(listener);
        } else {
            legacyAdapter.setItemLongClickListener(listener);
        }
    }

    /**
     * 数据变化回调接口
     */
    public interface OnDataChangedListener {
        /** 数据变化回调 */
        void onDataChanged();
    }

    /**
     * Item点击回调接口
     */
    public interface OnItemClickListener {
        /** 任意点击回调 */
        void onItemClick(View view, int position);
    }

    /**
     * Item长按回调接口
     */
    public interface OnItemLongClickListener {
        /** 长按回调 */
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Item绑定回调接口
     */
    public interface OnItemBindListener {
        /** 数据绑定回调 */
        void onItemBind(StatusRecord item);
    }

    /**
     * Checkbox状态变化回调接口
     */
    public interface OnItemCheckedListener {
        /** 选择状态回调 */
        void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
    }
}
