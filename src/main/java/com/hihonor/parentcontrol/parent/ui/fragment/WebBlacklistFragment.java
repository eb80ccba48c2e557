/*
 * Shows a parent's blacklist of web domains for one student and lets the user select and delete
 * entries. Records come from BrowserUtils into blacklistItems, which is handed to an
 * AdapterDelegate. The list view class depends on VersionCompat.isUseNewApi, but both branches
 * wire the same listeners. A long press enters delete mode, where row clicks toggle check boxes
 * and the action bar shows the selected count. Adapter bind and data events ask a
 * WebBlacklistActivity host to regenerate its strategy and update its buttons. onViewCreated must
 * run first, because reloadData and enterDeleteMode use the adapter and action bar without null
 * checks.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.ListView;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.AdapterDelegate;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.StatusRecord;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.ui.activity.WebBlacklistActivity;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 *
 */
public class WebBlacklistFragment extends Fragment {
    private static final String TAG = "WebBlacklistFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARENT_ID = "parent_id";

    private static final String ARG_STUDENT_ID = "student_id";

    /**
     * Refilled in place by reloadData with clear and addAll, so it stays the same list object that
     * was passed to the adapter.
     */
    private List<StatusRecord> blacklistItems = new ArrayList<StatusRecord>(2);

    /**
     * Only one of the two list views is assigned, chosen by VersionCompat.isUseNewApi; the other
     * stays null.
     */
    private ListView hwListView;

    private huawei.android.widget.ListView huaweiListView;

    private View emptyView;

    private AdapterDelegate adapter;

    private String parentId;

    private String studentId;

    /**
     * Guards enterDeleteMode and exitDeleteMode so each does its work once per transition.
     */
    private boolean deleteMode = false;

    /**
     * Set by selectAllItems and cleared by deselectAllItems or any single check change; it decides
     * which code handleDeleteCancel reports.
     */
    private boolean selectAll = false;

    /**
     * May be null; updateTitle checks for that, but enterDeleteMode does not.
     */
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay null and are passed on to BrowserUtils and the adapter
        // as null.
        if (getArguments() != null) {
            parentId = getArguments().getString(ARG_PARENT_ID);
            studentId = getArguments().getString(ARG_STUDENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (inflater == null) {
            // Returning no view means the fragment system skips onViewCreated, so no list is set
            // up.
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_blacklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        actionBar = getActivity().getActionBar();
        // The list view and adapter must exist before setupEmptyView and reloadData use them.
        setupListView(view);
        setupEmptyView(view);
        reloadData();
    }

    /**
     * Outside edit mode a row click does nothing.
     */
    private void toggleCheckBox(View view) {
        if (adapter.isEditMode()) {
            HwCheckBox checkBox = (HwCheckBox) view.findViewById(R.id.web_check_box);
            checkBox.toggle();
        }
    }

    /**
     * Always consumes the long press, even when enterDeleteMode returns early.
     */
    private boolean onItemLongPress() {
        enterDeleteMode();
        return true;
    }

    /**
     * The record's enabled flag holds its checked state. Any change clears selectAll, so a later
     * delete reports the partial-selection code, and only checking (not unchecking) is reported.
     */
    private void onItemChecked(boolean isChecked, int position) {
        StatusRecord record = adapter.getItem(position);
        record.setEnabled(isChecked);
        adapter.notifyDataChanged();
        updateTitle(actionBar);
        updateActivityState();
        selectAll = false;
        if (isChecked) {
            ReporterUtils.reportCode(800001252);
        }
    }

    private void setupListView(View view) {
        // Both branches are identical apart from the list view class that receives the adapter.
        if (VersionCompat.isUseNewApi()) {
            hwListView = view.findViewById(R.id.web_list_view);
            adapter = new AdapterDelegate(getActivity(), parentId, studentId, blacklistItems);
            adapter.setOnItemClickListener(new AdapterDelegate.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    toggleCheckBox(view);
                }
            });
            adapter.setOnItemLongClickListener(new AdapterDelegate.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    return onItemLongPress();
                }
            });
            adapter.setOnItemCheckedListener(new AdapterDelegate.OnItemCheckedListener() {
                @Override
                public void onItemChecked(CompoundButton view, boolean isChecked, int position) {
                    WebBlacklistFragment.this.onItemChecked(isChecked, position);
                }
            });
            adapter.setOnItemBindListener(new AdapterDelegate.OnItemBindListener() {
                @Override
                public void onItemBind(StatusRecord data) {
                    // The bound record is dropped from blacklistItems; then the host's buttons are
                    // updated and it is asked to regenerate its strategy.
                    if (blacklistItems.contains(data)) {
                        blacklistItems.remove(data);
                    }
                    updateActivityState();
                    notifyActivity();
                    ReporterUtils.reportCode(800001247);
                }
            });
            // Every adapter data change asks the host to regenerate its strategy.
            adapter.setOnDataChangedListener(() -> {
                notifyActivity();
            });
            hwListView.setAdapter(adapter.getAdapter());
        } else {
            huaweiListView = view.findViewById(R.id.web_list_view);
            adapter = new AdapterDelegate(getActivity(), parentId, studentId, blacklistItems);
            adapter.setOnItemClickListener(new AdapterDelegate.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    toggleCheckBox(view);
                }
            });
            adapter.setOnItemLongClickListener(new AdapterDelegate.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    return onItemLongPress();
                }
            });
            adapter.setOnItemCheckedListener(new AdapterDelegate.OnItemCheckedListener() {
                @Override
                public void onItemChecked(CompoundButton view, boolean isChecked, int position) {
                    WebBlacklistFragment.this.onItemChecked(isChecked, position);
                }
            });
            adapter.setOnItemBindListener(new AdapterDelegate.OnItemBindListener() {
                @Override
                public void onItemBind(StatusRecord data) {
                    if (blacklistItems.contains(data)) {
                        blacklistItems.remove(data);
                    }
                    updateActivityState();
                    notifyActivity();
                    ReporterUtils.reportCode(800001247);
                }
            });
            adapter.setOnDataChangedListener(() -> {
                notifyActivity();
            });
            huaweiListView.setAdapter(adapter.getAdapter());
        }
    }

    /**
     * Both branches use the same empty_view, which the list shows while the adapter has no rows.
     */
    private void setupEmptyView(View view) {
        if (VersionCompat.isUseNewApi()) {
            emptyView = view.findViewById(R.id.empty_view);
            hwListView.setEmptyView(emptyView);
        } else {
            emptyView = view.findViewById(R.id.empty_view);
            huaweiListView.setEmptyView(emptyView);
        }
    }

    /**
     * The ids go into the arguments bundle so onCreate can read them again when the fragment is
     * recreated.
     */
    public static WebBlacklistFragment newInstance(String parentId, String studentId) {
        WebBlacklistFragment fragment = new WebBlacklistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_ID, parentId);
        args.putString(ARG_STUDENT_ID, studentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a WebBlacklistActivity host is updated; a null activity fails the instanceof check as
     * well.
     */
    private void updateActivityState() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBlacklistActivity) {
            ((WebBlacklistActivity) activity).updateButtonsVisibility();
        }
    }

    /**
     * 退出删除模式
     */
    public void exitDeleteMode() {
        if (!deleteMode) {
            Logger2.debug(TAG, "onDestroyDeleteMode -> not delete mode now.");
            return;
        }
        // Selection is cleared before edit mode is turned off, and the host then rebuilds its
        // action bar, replacing the count title and start icon.
        deleteMode = false;
        if (adapter != null) {
            adapter.exitSelectMode();
            adapter.setEditMode(deleteMode);
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBlacklistActivity) {
            ((WebBlacklistActivity) activity).initActionBar();
            ((WebBlacklistActivity) activity).updateButtonsVisibility();
        }
    }

    /**
     * 同步数据，重新获取数据库所有黑名单
     */
    public void reloadData() {
        // Requires the adapter built in setupListView.
        List<StatusRecord> records = BrowserUtils.getDomainRecords(parentId, studentId);
        blacklistItems.clear();
        blacklistItems.addAll(records);
        adapter.notifyDataChanged();
        updateActivityState();
    }

    /**
     * 处理删除
     */
    public void handleDeleteCancel() {
        // Selected rows are deleted before delete mode ends. Example: select all, then uncheck one
        // row; selectAll is now false, so 800001253 is reported instead of 800001250.
        if (adapter != null) {
            adapter.deleteSelected();
        }
        exitDeleteMode();
        if (selectAll) {
            ReporterUtils.reportCode(800001250);
        } else {
            ReporterUtils.reportCode(800001253);
        }
    }

    /**
     * 添加选中
     */
    public void selectAllItems() {
        if (adapter != null) {
            adapter.enterSelectMode();
        }
        // The title shows the adapter's checked count after selection.
        updateTitle(actionBar);
        updateActivityState();
        ReporterUtils.reportCode(800001249);
        selectAll = true;
    }

    /**
     * 取消选中
     */
    public void deselectAllItems() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
        updateTitle(actionBar);
        updateActivityState();
        ReporterUtils.reportCode(800001251);
        selectAll = false;
    }

    /**
     * 黑名单是否有数据
     */
    public boolean hasItems() {
        // Returns false until the adapter exists; isAllSelected and isNoneSelected do the same.
        return adapter != null ? adapter.getCount() > 0 : false;
    }

    /**
     * 是否全部选中
     */
    public boolean isAllSelected() {
        return adapter != null ? adapter.isAllChecked() : false;
    }

    /**
     * 是否没有选中项
     */
    public boolean isNoneSelected() {
        return adapter != null ? adapter.isNoneChecked() : false;
    }

    /**
     * 是否删除模式
     */
    public boolean isDeleteMode() {
        return deleteMode;
    }

    private void updateTitle(ActionBar actionBar) {
        if (actionBar != null) {
            // Example: 3 checked rows pick the plural form for 3 and format 3 into it; with no
            // adapter the count is 0.
            int selectedCount = adapter != null ? adapter.getCheckedCount() : 0;
            actionBar.setTitle(getResources()
                    .getQuantityString(R.plurals.select_num, selectedCount, selectedCount));
        }
    }

    private void notifyActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WebBlacklistActivity) {
            ((WebBlacklistActivity) activity).regenerateStrategy();
        }
    }

    /**
     * 进入删除模式
     */
    public void enterDeleteMode() {
        if (deleteMode) {
            Logger2.debug(TAG, "onCreateDeleteMode -> is delete mode now.");
            return;
        }
        // An empty list cannot enter delete mode.
        if (!hasItems()) {
            Logger2.debug(TAG, "onCreateDeleteMode -> not has data.");
            return;
        }
        deleteMode = true;
        adapter.setEditMode(deleteMode);
        adapter.notifyDataChanged();
        // 4 is ActionBar.DISPLAY_HOME_AS_UP, set here as both the option and its mask.
        actionBar.setDisplayOptions(4, 4);
        if (VersionCompat.isUseNewApi()) {
            // The start icon leaves delete mode without deleting, reporting its own code first.
            ActionBarEx.setStartIcon(actionBar, true, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReporterUtils.reportCode(800001320);
                    exitDeleteMode();
                }
            });
        } else {
            com.huawei.android.app.ActionBarEx.setStartIcon(actionBar, true, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReporterUtils.reportCode(800001320);
                            exitDeleteMode();
                        }
                    });
        }
        updateTitle(actionBar);
        updateActivityState();
        ReporterUtils.reportCode(800001248);
    }
}
