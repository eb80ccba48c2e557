/*
 * Lets a parent pick several of the child's apps and give them one shared time limit, either by
 * building a new group or by editing or deleting an existing group passed in the fragment
 * arguments. onCreate picks the mode from that argument; onCreateView wires the views and starts
 * an asynchronous app load whose callback sorts the apps, fills the adapter and refreshes the
 * select-all box and action button. Row checks, the select-all box and search filtering all lead
 * back to updateSelectAllState and updateNextButton. The next and update buttons open
 * TimeLimitDialogActivity for a result, and an OK result closes the host activity with that same
 * result.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.data.SimpleAppInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.parentcontrol.parent.usecase.GetAppInfoUseCase;
import com.hihonor.parentcontrol.parent.usecase.LocalAppInfoDataSource;
import com.hihonor.parentcontrol.parent.usecase.UseCase;
import com.hihonor.parentcontrol.parent.usecase.UseCaseHandler;
import com.hihonor.parentcontrol.parent.ui.list.AppListAdapter;
import com.hihonor.parentcontrol.parent.ui.list.AppListItemTypeProvider;
import com.hihonor.parentcontrol.parent.ui.activity.TimeLimitDialogActivity;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as both listeners: onClick handles the bottom buttons, and onCheckedChanged handles only
 * the select-all box, the one compound button it registers on.
 */
public class AppBatchSettingsFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "AppBatchSettingsFragment";

    /**
     * Both the new-group and edit-group launches use this code, so onActivityResult treats their
     * results alike.
     */
    private static final int REQUEST_TIME_LIMIT = 2;

    /**
     * A non-null group stored under this key switches the fragment into group mode in onCreate.
     */
    private static final String ARG_GROUP = "arg_group";

    private Context mContext;

    private HwRecyclerView mRecyclerView;

    private AppListAdapter mAdapter;

    private HwCheckBox mCheckboxAll;

    private HwButton mUpdateButton;

    private HwButton mNextButton;

    private View mEmptyView;

    private View mProgressView;

    private View mCheckboxAllLayout;

    private LinearLayout llEmptyView;

    private RelativeLayout rlContentView;

    /**
     * Starts empty and is handed to the adapter's constructor; each successful load replaces it
     * with a new list instead of adding to it.
     */
    private List<Object> mAppList = new ArrayList<>();

    private GroupInfo mGroupInfo;

    /**
     * True only when the arguments held a non-null group; it decides which bottom buttons are
     * shown, and so which of mUpdateButton or mNextButton is ever assigned.
     */
    private boolean mIsGroupMode = false;

    /**
     * Stays true from the start of loadAppList until a callback ends, so onSearchQueryChanged
     * ignores queries while no data is in the adapter.
     */
    private boolean mIsLoading = false;

    private String mUserId;

    /**
     * 点击应用项时切换其勾选状态
     */
    private static AppListAdapter.OnItemClickListener mItemClickListener = new AppListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final Object object, final int position) {
            if (view == null) {
                Logger2.error(TAG, "onItemClick -> view is null");
                return;
            }
            // The listener is static and holds no fragment instance; it only flips the checkbox
            // found inside the clicked row.
            HwCheckBox checkbox = view.findViewById(R.id.checkbox_app_limit_child);
            checkbox.toggle();
        }
    };

    /**
     * With no arguments the fragment stays in new-group mode and shows the next button.
     */
    public static AppBatchSettingsFragment newInstance() {
        return new AppBatchSettingsFragment();
    }

    /**
     * The group is passed as a parcelable argument, so it is read back in onCreate rather than
     * kept in a field here.
     */
    public static AppBatchSettingsFragment newInstance(GroupInfo group) {
        AppBatchSettingsFragment fragment = new AppBatchSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mContext = getActivity();
        // The selected child's id: groups are stored, and the contract flags kept, under it.
        mUserId = AccountLoginClient.getInstance()
                .getSelectedAccountId();
        // Arguments are absent when the no-argument newInstance was used, and a null group also
        // leaves new-group mode in place.
        if (args != null) {
            GroupInfo group = args.getParcelable(ARG_GROUP);
            if (group != null) {
                mGroupInfo = group;
                mIsGroupMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        if (inflater == null) {
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }
        // initViews must run before loadAppList, because the load callback uses the adapter, the
        // select-all box and the buttons that initViews creates.
        View view = inflater.inflate(R.layout.fragment_app_batch_settings, container, false);
        initViews(view);
        loadAppList();
        return view;
    }

    private void initViews(View view) {
        initEmptyViews(view);
        initProgressView(view);
        initRecyclerView(view);
        initBottomButtons(view);
    }

    private void initEmptyViews(View parent) {
        mEmptyView = parent.findViewById(R.id.empty_view);
        llEmptyView = parent.findViewById(R.id.ll_empty_view);
        rlContentView = parent.findViewById(R.id.rl_content_view);
    }

    private void initProgressView(View parent) {
        mProgressView = parent.findViewById(R.id.progress_view);
        Activity activity = getActivity();
        if (activity != null) {
            View contentView = activity.findViewById(android.R.id.content);
            // The listener is attached to the activity's content view and removes itself on its
            // first call, so the progress view is placed only once, after the first layout gives
            // real heights.
            contentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            contentView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            // 将进度条在界面上垂直居中
                            int windowHeight = contentView.getHeight();
                            // Example: a content height of 2000px, an offset of 360px from
                            // dip2px(120) and a progress view 100px tall give finalHeight 1540 and
                            // a top margin of 770.
                            int offsetY = BarChartUtils.dip2px(mContext, 120);
                            int progressViewHeight = mProgressView.getHeight();
                            int finalHeight = windowHeight - offsetY - progressViewHeight;
                            // New layout params replace whatever the layout file set, so only this
                            // top margin and the horizontal centering take effect.
                            RelativeLayout.LayoutParams params =
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, finalHeight / 2, 0, 0);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            mProgressView.setLayoutParams(params);
                        }
                    });
        }
    }

    private void initRecyclerView(View parent) {
        mRecyclerView = parent.findViewById(R.id.app_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new AppListAdapter(mContext, new AppListItemTypeProvider(), mAppList, true);
        mAdapter.setOnItemClickListener(mItemClickListener);
        mAdapter.setOnChildCheckedListener(new AppListAdapter.OnChildCheckedListener() {
            @Override
            public void onChildChecked(CompoundButton buttonView, Object object, int position, boolean isChecked) {
                onSelectionChanged();
            }
        });
        // The group is set only in group mode; in new-group mode the adapter gets no group.
        if (mIsGroupMode) {
            mAdapter.setGroupInfo(mGroupInfo);
        }
        // 显示组别
        fillAdapterData();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initBottomButtons(View parent) {
        // Each branch assigns only one of mUpdateButton and mNextButton, and the other stays null;
        // updateNextButton and onSearchQueryChanged test the same flag before touching them.
        if (mIsGroupMode) {
            parent.findViewById(R.id.set_group)
                    .setVisibility(View.GONE);
            parent.findViewById(R.id.modify_group)
                    .setVisibility(View.VISIBLE);
            parent.findViewById(R.id.del_button)
                    .setOnClickListener(this);
            mUpdateButton = parent.findViewById(R.id.update_button);
            mUpdateButton.setOnClickListener(this);
        } else {
            parent.findViewById(R.id.set_group)
                    .setVisibility(View.VISIBLE);
            parent.findViewById(R.id.modify_group)
                    .setVisibility(View.GONE);
            mNextButton = parent.findViewById(R.id.next_button);
            mNextButton.setOnClickListener(this);
        }
        mCheckboxAll = parent.findViewById(R.id.checkbox_all);
        // The fragment is the select-all listener; updateSelectAllState detaches it briefly so
        // that syncing the box does not re-run onCheckedChanged.
        mCheckboxAll.setOnCheckedChangeListener(this);
        mCheckboxAllLayout = parent.findViewById(R.id.checkbox_all_layout);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.error(TAG, "onClick -> view is null");
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.next_button:
                Logger2.debug(TAG, "report2 BATCH_SETTING_LIST_PAGE_NEXT");
                openTimeLimitForNewGroup();
                break;
            case R.id.del_button:
                // The delete button is wired only in group mode, which is why the confirm dialog
                // can use mGroupInfo.
                ReporterUtils.reportCode(800001292);
                showClearConfirmDialog();
                break;
            case R.id.update_button:
                openTimeLimitForGroup();
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Select-all checks or unchecks every item through the adapter, then enables the action
        // button only if something stays checked; the report code sent depends on both the mode
        // and the new state.
        mAdapter.setAllChecked(isChecked);
        updateNextButton();
        if (isChecked) {
            if (mIsGroupMode) {
                ReporterUtils.reportCode(800001284);
            } else {
                ReporterUtils.reportCode(800001210);
            }
        } else {
            if (mIsGroupMode) {
                ReporterUtils.reportCode(800001285);
            } else {
                ReporterUtils.reportCode(800001211);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on to the host activity, which then closes; a cancelled dialog
        // leaves this list open for another try.
        if (requestCode == REQUEST_TIME_LIMIT && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setContentVisible(boolean visible) {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (mProgressView != null) {
            mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadAppList() {
        // The progress view is shown while the list and the empty view are hidden; the list
        // appears only after showContentAfterMinDelay.
        mIsLoading = true;
        setEmptyVisible(false);
        setProgressVisible(true);
        setContentVisible(false);
        final long startTime = System.currentTimeMillis();
        ArrayList<Integer> categoryList = new ArrayList<>();
        // The request is scoped by a category list that holds one value.
        categoryList.add(0);
        GetAppInfoUseCase useCase = new GetAppInfoUseCase(mContext,
                LocalAppInfoDataSource.getInstance(), categoryList);
        GetAppInfoUseCase.GetAppInfoRequestValues requestValues = new GetAppInfoUseCase.GetAppInfoRequestValues();
        UseCaseHandler.getInstance()
                .execute(useCase, requestValues,
                        new UseCase.UseCaseCallback<GetAppInfoUseCase.GetAppInfoResponseValue>() {
                            @Override
                            public void onSuccess(GetAppInfoUseCase.GetAppInfoResponseValue response) {
                                if (response == null) {
                                    Logger2.error(TAG, "onSuccess -> response is null");
                                    return;
                                }
                                // The time spent so far sets how much longer the progress view has
                                // to stay visible.
                                long timeGap = System.currentTimeMillis() - startTime;
                                showContentAfterMinDelay(timeGap);
                                List<AppInfo> list = response.getAppInfos();
                                // The response list is sorted in place by AppInfo's natural order;
                                // in group mode sortSelectedFirst then moves the group's apps
                                // ahead of the rest.
                                Collections.sort(list);
                                List<AppInfo> sortedList = list;
                                if (mIsGroupMode) {
                                    sortedList = sortSelectedFirst(sortedList);
                                }
                                // 加载数据
                                List<Object> objects = new ArrayList<>(sortedList);
                                // The field and the adapter get the same new list, which replaces
                                // the initial empty one.
                                mAppList = objects;
                                mAdapter.setData(objects);
                                updateSelectAllState();
                                updateNextButton();
                                mIsLoading = false;
                            }

                            @Override
                            public void onError() {
                                // On failure the empty view replaces the progress view, and the
                                // list stays hidden.
                                setEmptyVisible(true);
                                setProgressVisible(false);
                                mIsLoading = false;
                            }
                        });
    }

    /**
     * Splits the sorted apps into group members and the rest, and keeps the order within each
     * part. Example: [A, B, C, D] with group packages {B, D} gives [B, D, A, C], with B and D
     * marked checked in the adapter. Without a group the list is returned unchanged.
     */
    private List<AppInfo> sortSelectedFirst(List<AppInfo> list) {
        if (mGroupInfo == null)
            return list;
        // 将已选中分组的应用排到前面
        List<String> groupList = mGroupInfo.getPackageNames();
        List<AppInfo> checkedAppList = new ArrayList<>();
        List<AppInfo> uncheckedAppList = new ArrayList<>();
        for (AppInfo appInfo : list) {
            String packageName = appInfo.getPackageName();
            if (groupList.contains(packageName)) {
                checkedAppList.add(appInfo);
                // Pre-checking here, before setData, makes the group's current apps show as
                // selected when the list first appears.
                mAdapter.setChecked(packageName, true);
            } else {
                uncheckedAppList.add(appInfo);
            }
        }
        List<AppInfo> sortedList = new ArrayList<>(checkedAppList);
        sortedList.addAll(uncheckedAppList);
        return sortedList;
    }

    private void fillAdapterData() {
        ThreadPoolManager.getInstance()
                .submitTask(new ThreadPoolManager.Job<Object>() {
                    @Override
                    public Object run() {
                        // The pool thread fetches every app-to-group mapping for the selected
                        // child; the job's return value is not used and no callback is given.
                        mAdapter.setGroupInfoMap(GroupInfoProviderHelper.getAllAppGroupMap(mContext, mUserId));
                        return 0;
                    }
                }, null);
    }

    // 根据列表内容刷新全选框的显示和勾选状态
    private void updateSelectAllState() {
        // An empty adapter hides the whole select-all row, as after a search that matches nothing.
        if (mAdapter.getItemCount() == 0) {
            mCheckboxAllLayout.setVisibility(View.GONE);
        } else {
            // 临时移除监听，避免setChecked触发全选回调
            mCheckboxAllLayout.setVisibility(View.VISIBLE);
            mCheckboxAll.setOnCheckedChangeListener(null);
            mCheckboxAll.setChecked(mAdapter.isAllChecked());
            mCheckboxAll.setOnCheckedChangeListener(this);
        }
    }

    private void updateNextButton() {
        // The action button is enabled only while at least one item is checked, so a group can
        // never be sent with no apps.
        boolean checked = mAdapter.hasCheckedItem();
        if (mIsGroupMode) {
            mUpdateButton.setEnabled(checked);
        } else {
            mNextButton.setEnabled(checked);
        }
    }

    // 加载动画至少显示600毫秒后再展示列表
    private void showContentAfterMinDelay(final long timeGap) {
        // Example: a load of 250ms posts the reveal 350ms later, while a load of 800ms reveals at
        // once. The no-argument Handler is bound to the looper of the thread running the callback.
        final long minLoadTime = 600L;
        if (timeGap < minLoadTime) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setContentVisible(true);
                }
            }, minLoadTime - timeGap);
        } else {
            setProgressVisible(false);
            setContentVisible(true);
        }
    }

    // 根据选中的应用生成分组标题
    private String buildGroupTitle(List<Object> checkedAppList) {
        // Example: one checked app titled X gives "X"; three checked apps with X first give
        // new_group_title formatted with X. If the first item is not an AppInfo, the result is an
        // empty string.
        if (checkedAppList == null || checkedAppList.size() == 0) {
            return "";
        }
        if (checkedAppList.size() == 1) {
            Object object = checkedAppList.get(0);
            if (object instanceof AppInfo) {
                return ((AppInfo) object).getTitle().toString();
            }
        } else {
            Object object = checkedAppList.get(0);
            if (object instanceof AppInfo) {
                return getString(R.string.new_group_title, (((AppInfo) object).getTitle()
                        .toString()));
            }
        }
        return "";
    }

    /**
     * Rows that are not AppInfo are skipped, and package names keep the adapter's checked order.
     */
    private List<String> collectPackageNames(List<Object> checkedAppList) {
        List<String> packageNames = new ArrayList<>();
        for (Object object : checkedAppList) {
            if (object instanceof AppInfo) {
                packageNames.add(((AppInfo) object).getPackageName());
            }
        }
        return packageNames;
    }

    private void openTimeLimitForNewGroup() {
        // A stand-alone AppInfo represents the new group, with a title built from the selection,
        // fixed type and priority values, and a time limit switched on.
        AppInfo appInfo = new AppInfo();
        List<Object> checkedAppList = mAdapter.getCheckedItems();
        appInfo.setTitle(buildGroupTitle(checkedAppList));
        appInfo.setType(1);
        appInfo.setPriority(30);
        appInfo.setTimeLimited(true);
        Intent intent = new Intent(mContext, TimeLimitDialogActivity.class);
        SimpleAppInfo app = new SimpleAppInfo(appInfo);
        app.setBatch(true);
        app.setBatchPackages(collectPackageNames(checkedAppList));
        intent.putExtra("set_time_limit_app", app);
        intent.putExtra("set_time_limit_is_batch", true);
        // Clear-top and single-top are set only on this new-group launch; the edit launch adds no
        // flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_TIME_LIMIT);
    }

    private void openTimeLimitForGroup() {
        if (mGroupInfo == null) {
            return;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setTitle(mGroupInfo.getGroupName());
        appInfo.setType(mGroupInfo.getType());
        // The group's time travels in the priority field and its group id in the sort order, so
        // the dialog can update that existing group.
        appInfo.setPriority(mGroupInfo.getTime());
        // Type 1 counts as time limited, the same type the new-group path uses together with
        // setTimeLimited(true).
        appInfo.setTimeLimited(mGroupInfo.getType() == 1);
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(appInfo);
        simpleAppInfo.setBatch(true);
        simpleAppInfo.setGroupEditMode(true);
        simpleAppInfo.setSortOrder(mGroupInfo.getGroupId());
        List<Object> checkedAppList = mAdapter.getCheckedItems();
        simpleAppInfo.setBatchPackages(collectPackageNames(checkedAppList));
        Intent intent = new Intent(mContext, TimeLimitDialogActivity.class);
        intent.putExtra("set_time_limit_app", simpleAppInfo);
        intent.putExtra("set_time_limit_is_batch", true);
        // Only the edit launch sets this extra, which tells the dialog that it is changing an
        // existing group.
        intent.putExtra("set_time_is_batch_edit", true);
        startActivityForResult(intent, REQUEST_TIME_LIMIT);
    }

    private void showClearConfirmDialog() {
        new AlertDialog.Builder(mContext).setMessage(R.string.new_group_clear_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(800001294);
                        // The group is deleted for the selected child before the host finishes
                        // with RESULT_OK; cancelling only sends a report code.
                        GroupInfoProviderHelper.deleteGroupInfo(mContext, mGroupInfo.getGroupId(), mUserId);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(800001293);
                    }
                })
                .show();
    }

    /**
     * Every single checkbox change from the adapter goes through here, so the select-all box and
     * the action button stay in step with the rows.
     */
    private void onSelectionChanged() {
        updateSelectAllState();
        updateNextButton();
    }

    /**
     * Returns true while loading (the query is ignored) and after the filter starts; it returns
     * false only for null text. Filtering runs asynchronously, and the views are updated from the
     * adapter's item count once it finishes.
     */
    public boolean onSearchQueryChanged(String newText) {
        if (mIsLoading) {
            Logger2.error(TAG, "onQueryTextChange -> loading");
            return true;
        }
        if (newText == null) {
            Logger2.error(TAG, "onQueryTextChange -> the input newText is null");
            return false;
        }
        mAdapter.getFilter()
                .filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        updateSelectAllState();

                        // When nothing matches, the content area is swapped for the empty view,
                        // and in new-group mode the next button is hidden as well; group-mode
                        // buttons are left as they are.
                        if (mAdapter.getItemCount() == 0) {
                            llEmptyView.setVisibility(View.VISIBLE);
                            rlContentView.setVisibility(View.GONE);
                            if (!mIsGroupMode) {
                                mNextButton.setVisibility(View.GONE);
                            }
                        } else {
                            llEmptyView.setVisibility(View.GONE);
                            rlContentView.setVisibility(View.VISIBLE);
                            if (!mIsGroupMode) {
                                mNextButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        return true;
    }

}
