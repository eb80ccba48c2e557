package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.data.SimpleAppInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.AppListIconPresenter;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.parentcontrol.parent.ui.activity.AppBatchSettingsActivity;
import com.hihonor.parentcontrol.parent.ui.activity.AppListActivity;
import com.hihonor.parentcontrol.parent.ui.activity.TimeLimitDialogActivity;
import com.hihonor.parentcontrol.parent.ui.list.AppListAdapter;
import com.hihonor.parentcontrol.parent.ui.list.AppListItemTypeProvider;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.usecase.GetAppInfoUseCase;
import com.hihonor.parentcontrol.parent.usecase.GetAppInfoUseCase.GetAppInfoRequestValues;
import com.hihonor.parentcontrol.parent.usecase.GetAppInfoUseCase.GetAppInfoResponseValue;
import com.hihonor.parentcontrol.parent.usecase.LocalAppInfoDataSource;
import com.hihonor.parentcontrol.parent.usecase.UseCase;
import com.hihonor.parentcontrol.parent.usecase.UseCaseHandler;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AppListFragment";

    /**
     * Request codes tell returning pages apart in onActivityResult. Batch settings and group edit
     * reload the whole list, while the time limit dialog patches one app in place.
     */
    private static final int REQUEST_CODE_BATCH_SETTINGS = 3;

    private static final int REQUEST_CODE_TIME_LIMIT = 2;

    private static final int REQUEST_CODE_GROUP_EDIT = 4;

    /**
     * Define the RecyclerView
     */
    private HwRecyclerView recyclerView;

    /**
     * Define the RecyclerView Adapter
     */
    private AppListAdapter adapter;

    /**
     * List items
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Presenter of this fragment
     */
    private AppListIconPresenter presenter;

    /**
     * Search the content in the search box, the default is empty
     */
    private String searchText;

    /**
     * Whether the application list is being obtained, the default is false
     */
    private boolean loading = false;

    /**
     * Child loading view
     */
    private View emptyView;

    /*
     * Empty state view
     */
    private View emptyViewBackground;

    /**
     * Layout containing all contents
     */
    private RelativeLayout contentLayout;

    /**
     * Layout when there is no app information
     */
    private LinearLayout emptyLayout;

    private View batchSettingButton;

    private View batchSettingContainer;

    private String userId;

    private Context context;

    /**
     * Set the list sorting rule
     * <p>
     * First application group, then application
     */
    private static Comparator<Object> itemComparator = new Comparator<Object>() {
        @Override
        public int compare(final Object objFirst, final Object objSecond) {
            // A null entry is logged and treated as equal to the other item.
            if (objFirst == null || objSecond == null) {
                Logger2.error(TAG, "compare -> o1 or o2 is null");
                return 0;
            }
            // Every group sorts before every app.
            if (objFirst instanceof GroupInfo && objSecond instanceof AppInfo) {
                return -1;
            }
            if (objFirst instanceof AppInfo && objSecond instanceof GroupInfo) {
                return 1;
            }
            // Apps keep AppInfo's natural order, the same order loadApps applies with
            // Collections.sort.
            if (objFirst instanceof AppInfo && objSecond instanceof AppInfo) {
                return ((AppInfo) objFirst).compareTo((AppInfo) objSecond);
            }
            // Groups go in descending id order: for ids 3 and 5, 5 - 3 = 2, so group 5 comes
            // first.
            if (objFirst instanceof GroupInfo && objSecond instanceof GroupInfo) {
                return ((GroupInfo) objSecond).getGroupId() - ((GroupInfo) objFirst).getGroupId();
            }
            // Any other pairing, such as an item of another type, counts as equal.
            return 0;
        }
    };

    /**
     * Called when the Fragment is first created
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        AccountLoginClient accountLoginClient = AccountLoginClient.getInstance();
        // userId is read once here, and later loads and group updates all use this value. It is
        // the selected child's id, the key TimeLimitDialogActivity stores groups under.
        userId = accountLoginClient.getSelectedAccountId();

        presenter = new AppListIconPresenter(this);
        presenter.start();
    }

    /**
     * Called when the Fragment is first created
     * <p>
     * Fill layout here
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the root view of the fragment
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (inflater == null) {
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }
        // Set the layout page of the application list
        View view = inflater.inflate(
                R.layout.fragment_app_list, container, false);

        // init view
        initViews(view);
        // initViews has already run, so the adapter and views exist before the host activity
        // fetches the strategy and then loads the list (loadApps).
        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof AppListActivity) {
            ((AppListActivity) hostActivity).requestStrategy();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Default application list loading method
     */
    public void loadApps() {
        // loading makes onQueryTextChange drop queries until onSuccess or onError clears it.
        loading = true;
        showLoading();
        // There are two start times. dataStartTime measures how long the progress view has been
        // up, for the 600 ms minimum. loadStartTime feeds the reported load time.
        long dataStartTime = System.currentTimeMillis();
        ArrayList<Integer> appType = new ArrayList<>();
        appType.add(4);
        GetAppInfoUseCase getAppInfoUseCase = new GetAppInfoUseCase(context,
                LocalAppInfoDataSource.getInstance(), appType);
        GetAppInfoRequestValues requestValues = new GetAppInfoRequestValues();
        long loadStartTime = System.currentTimeMillis();
        UseCaseHandler.getInstance().execute(
                getAppInfoUseCase, requestValues,
                new UseCase.UseCaseCallback<GetAppInfoResponseValue>() {
                    @Override
                    public void onError() {
                        // On failure the empty state replaces the progress view and search is
                        // accepted again.
                        Logger2.error(
                                TAG, "loadApp onError -> load app occurred error");
                        setEmptyViewVisible(true);
                        setProgressVisible(false);
                        loading = false;
                    }

                    @Override
                    public void onSuccess(GetAppInfoResponseValue response) {
                        // The callback can arrive after the fragment is detached. Going on would
                        // call getString and use the context without a host.
                        if (response == null || !isAdded()) {
                            Logger2.error(TAG,
                                    "loadApp onSuccess -> response is null or Fragment not attached a context");
                            return;
                        }
                        long dataUseTime = System.currentTimeMillis() - dataStartTime;
                        // Hiding the progress view is scheduled before the data is bound, so with
                        // a fast load the list fills while still hidden.
                        hideProgressDelayed(dataUseTime);
                        // All app information
                        List<AppInfo> appInfoList = response.getAppInfos();
                        // sort
                        Collections.sort(appInfoList);
                        // group information
                        List<GroupInfo> groupInfoList = GroupInfoProviderHelper.queryAllGroupInfosAsList(context, userId);
                        // Group names are refreshed before the groups are sorted and put into the
                        // list, so the list shows the updated names.
                        refreshGroupNames(groupInfoList, appInfoList);
                        Collections.sort(groupInfoList);

                        // add item list in adater
                        List<Object> list = new ArrayList<>();
                        // Groups come first, followed only by apps that belong to no group.
                        list.addAll(groupInfoList);
                        list.addAll(filterGroupedApps(appInfoList));
                        adapter.setData(list);
                        // items gets the same list the adapter holds, so refreshIcon and
                        // handleTimeLimitResult index the data being shown.
                        items = list;
                        loading = false;
                        reportLoadTime(loadStartTime);
                    }
                });
    }

    /**
     * Used to update the icon in the list
     * <p>
     * The data refresh range here is the adapter
     *
     * @param packageName
     * @param icon
     */
    public void refreshIcon(String packageName, Drawable icon) {
        // Input Mistakes, Return Directly
        if (TextUtils.isEmpty(packageName) || icon == null) {
            return;
        }

        // Only the first AppInfo with this package name gets the icon; group entries are skipped.
        int position = 0;
        // Traverse all items
        for (int i = 0; i < items.size(); i++) {
            Object temp = items.get(i);
            if (temp instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) temp;
                if (appInfo.getPackageName().equals(packageName)) {
                    Logger2.info(TAG, "limit refreshIcon  update icon");
                    appInfo.setIcon(icon);
                    position = i;
                    break;
                }
            }
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Called when the text in the search box changes
     *
     * @param newText
     * @return false if the text is null, else true
     */
    public boolean onQueryTextChange(String newText) {
        // Loading, ignore the query
        if (loading) {
            // While loading, the query is dropped but reported as handled, and searchText keeps
            // its previous value.
            Logger2.error(TAG, "onQueryTextChange -> loading");
            return true;
        }
        // A null query returns false, so the caller treats it as unhandled.
        if (newText == null) {
            Logger2.error(TAG, "onQueryTextChange -> the input newText is null");
            return false;
        }
        searchText = newText;
        adapter.getFilter().filter(searchText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // Nothing has been searched, namely: There is no list
                if (adapter.getItemCount() == 0) {
                    // An empty result hides the list area and the batch button and shows the empty
                    // layout.
                    contentLayout.setVisibility(View.GONE); // The contents are all hidden except the batch setting button
                    batchSettingButton.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE); // Show empty layout
                } else {
                    contentLayout.setVisibility(View.VISIBLE); // Show all contents
                    batchSettingButton.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE); // Hide empty layout
                }

                // This runs after the visibility changes above, so any non-empty query hides the
                // batch button even when there are results.
                if (!"".equals(newText)) {
                    // Non-empty text, hide the batch setting button
                    batchSettingButton.setVisibility(View.GONE);
                } else {
                    batchSettingButton.setVisibility(View.VISIBLE);
                }
            }
        });

        return true;
    }

    /**
     * Method for processing return results
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result OK
        if (resultCode == Activity.RESULT_OK) {
            // Batch settings and group edits can change many apps and groups, so the list is
            // reloaded from the source.
            if (requestCode == REQUEST_CODE_BATCH_SETTINGS
                    || requestCode == REQUEST_CODE_GROUP_EDIT) {
                reloadAppList();
            }

            // A single app's limit change is applied to the current items without a reload.
            if (requestCode == REQUEST_CODE_TIME_LIMIT) {
                handleTimeLimitResult(data);
            }
            // The host uploads the appLimit strategy only for RESULT_OK.
            FragmentActivity activity = getActivity();
            if (activity instanceof AppListActivity) {
                ((AppListActivity) activity).onConfigChanged();
            }
        }
        // Group edit reporting runs for every result code, including cancel.
        reportGroupEdit(requestCode, resultCode);
    }

    /**
     * Called when the button is clicked
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.error(TAG, "onClick -> view is null");
            return;
        }
        if (view.getId() == R.id.batch_setting_button) {
            ReporterUtils.reportEvent(context, 800001212);
            // Open the page for batch setting time limit
            Intent intent = new Intent(getActivity(), AppBatchSettingsActivity.class);
            startActivityForResult(intent, REQUEST_CODE_BATCH_SETTINGS);
        }
    }

    /**
     * Apply the time limit returned by the dialog to the matching app
     *
     * @param data
     */
    private void handleTimeLimitResult(final Intent data) {
        // With no data, or no app returned under set_time_limit_app, the list is left as it is.
        if (data == null) {
            return;
        }

        SimpleAppInfo simpleAppInfo = (SimpleAppInfo) data
                .getParcelableExtra("set_time_limit_app");

        if (simpleAppInfo == null) {
            return;
        }

        // A shallow copy is sorted and swapped in. The AppInfo objects are shared, so the new
        // limit values also appear in the previous list.
        List<Object> list = new ArrayList<>(items);
        int size = list.size();
        // Find the application updated in the last setting
        for (int i = 0; i < size; i++) {
            Object temp = list.get(i);
            if (temp instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) temp;
                // Matching is by package name, and only the first match is updated.
                if (appInfo.getPackageName().equals(simpleAppInfo.getPackageName())) {
                    appInfo.setType(simpleAppInfo.getType());
                    appInfo.setTimeLimited(simpleAppInfo.isRestrictedTimeOn());
                    appInfo.setPriority(simpleAppInfo.getRestrictedTimeMin());
                    break;
                }
            }

        }
        /*
         * The limit state may have changed, so re-sort the list
         */
        Collections.sort(list, itemComparator);
        adapter.setData(list);
        items = list;

        // Re-sorting may move the changed app, so the view returns to the top.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Used to reload the app list
     */
    private void reloadAppList() {
        // Load the app list again
        loadApps();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Update the synchronized group name to follow the new selected app name
     *
     * @param groupInfoList groupInfoList
     * @param appInfoList   appInfoList
     */
    private void refreshGroupNames(List<GroupInfo> groupInfoList, List<AppInfo> appInfoList) {
        // Nothing is renamed without groups, apps or a user id, because the rename is stored per
        // user.
        if (groupInfoList == null || groupInfoList.isEmpty() || appInfoList.isEmpty()
                || TextUtils.isEmpty(userId)) {
            return;
        }

        // Constructing AppInfo Map
        Map<String, AppInfo> appInfoMap = new ArrayMap<>();
        // Apps are keyed by package name; if a package name appears twice, the later entry wins.
        for (AppInfo appItem : appInfoList) {
            if (appItem == null) {
                continue;
            }
            appInfoMap.put(appItem.getPackageName(), appItem);
        }

        int groupSize = groupInfoList.size();

        GroupInfo groupInfo = null;
        AppInfo appInfo = null;
        String validAppGroupName = "";
        String groupPackageName = "";
        boolean noNeedRegroup = false;
        // Traverse group information and refresh group name
        for (int i = 0; i < groupSize; i++) {
            groupInfo = groupInfoList.get(i);
            if (groupInfo == null || groupInfo.getPackageNames() == null
                    || groupInfo.getPackageNames().isEmpty()) {
                continue;
            }
            // Each group starts with no candidate name and is renamed unless a member's title
            // matches its current name or no member is in the app list.
            validAppGroupName = "";
            noNeedRegroup = false;
            for (String appPackageName : groupInfo.getPackageNames()) {
                appInfo = appInfoMap.get(appPackageName);
                if (appInfo == null) {
                    continue;
                }
                // A title is built from each member app's current name with new_group_title. The
                // first member found in the app list supplies the candidate name.
                groupPackageName = getString(R.string.new_group_title, appInfo.getAppName());
                if (TextUtils.isEmpty(validAppGroupName)) {
                    validAppGroupName = groupPackageName;
                }
                // 显示效果为应用名称，则不需要修改为最新的应用名称
                if (groupPackageName.equals(groupInfo.getGroupName())) {
                    // The stored name already equals a member's title, so the group keeps it.
                    noNeedRegroup = true;
                    break;
                }
            }
            // Otherwise the group takes the first member's title, both in memory and in the
            // provider for this user.
            if (!noNeedRegroup && !TextUtils.isEmpty(validAppGroupName)) {
                // 只要当前分组的分组名称显示效果和当前组内应用均不相同时才需要做重新分组
                groupInfoList.get(i).setGroupName(validAppGroupName);
                Logger2.debug(TAG, "refreshGroupName -> updateGroupName:"
                        + groupInfo.getGroupId() + "," + groupInfo.getGroupName());
                GroupInfoProviderHelper.updateGroupName(getActivity(), groupInfo.getGroupId(),
                        groupInfo.getGroupName(), userId);
            }
        }
    }

    /**
     * Returns a copy without the apps counted in some group; an app is removed only when its count
     * from getAppGroupIds is above zero. Null or empty input is returned unchanged.
     */
    private List<AppInfo> filterGroupedApps(List<AppInfo> appInfoList) {
        // 移除项内有分组信息的应用从应用列表中
        if (appInfoList == null || appInfoList.size() == 0) {
            return appInfoList;
        }
        List<AppInfo> newAppInfoList = new ArrayList<>(appInfoList);
        // 获取分组内全部应用
        Map<String, Integer> groupedPackageNames = AppTimeProviderHelper
                .getAppGroupIds(context, userId);

        AppInfo item = null;
        String pkgName = "";
        // Walking backwards keeps the indexes not yet visited valid after remove(i).
        for (int i = newAppInfoList.size() - 1; i >= 0; i--) {
            item = newAppInfoList.get(i);
            if (item == null) {
                continue;
            }
            pkgName = item.getPackageName();
            // 有分组，则去除
            if (groupedPackageNames.containsKey(pkgName) && groupedPackageNames.get(pkgName) > 0) {
                Logger2.debug(TAG, "remove app because group:" + pkgName);
                newAppInfoList.remove(i);
            }
        }
        return newAppInfoList;
    }

    /**
     * Log the result of the group edit page
     *
     * @param requestCode
     * @param resultCode
     */
    private void reportGroupEdit(final int requestCode, final int resultCode) {
        // Only results from group edit are logged; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_GROUP_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    Logger2.debug(TAG, "report2 GROUP_EDIT_MODE_DONE");
                } else {
                    Logger2.debug(TAG, "report2 GROUP_EDIT_MODE_CANCEL");
                }
                break;
            default:
                // nothing to do
                break;
        }
    }

    /**
     * reportLoadTime
     *
     * @param startTime
     */
    private void reportLoadTime(long startTime) {
        // Time in milliseconds from just before the use case runs to the end of binding.
        long loadTakesTime = System.currentTimeMillis() - startTime;
        LinkedHashMap<String, String> keyValues = ReporterUtils.newParams();
        keyValues.put("loadTime", String.valueOf(loadTakesTime));
        ReporterUtils.reportMapWithContext(
                context, 800001203, keyValues);
    }

    /**
     * Show or hide the empty state view
     */
    private void setEmptyViewVisible(boolean loading) {
        Logger2.debug(TAG, "showEmptyView show:" + loading + ",fragment:" + this);
        // The views are null before onCreateView, and each visibility setter then does nothing.
        if (emptyViewBackground != null) {
            emptyViewBackground.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void setRecyclerVisible(boolean loading) {
        if (recyclerView != null) {
            recyclerView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgressVisible(boolean loading) {
        if (emptyView != null) {
            emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 延迟隐藏进度页，使进度页至少显示600ms
     *
     * @param dataUseTime dataUseTime
     */
    private void hideProgressDelayed(long dataUseTime) {
        // The progress view stays up for at least 600 ms. A 250 ms load waits another 350 ms, and
        // an 800 ms load hides it at once.
        long splitTime = 600L;
        if (dataUseTime < splitTime) {
            // Using a message to delay refresh data, let the data refresh after 600ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setRecyclerVisible(true);
                }
            }, splitTime - dataUseTime);
        } else {
            setProgressVisible(false);
            setRecyclerVisible(true);
        }
    }

    private void openTimeLimitDialog(final AppInfo appInfo) {

        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(appInfo);

        /*
         * If the limit is switched off and the limit type is not zero,
         * switch the limit on, with 30 minutes when no time is set
         */
        if (!simpleAppInfo.isRestrictedTimeOn() && simpleAppInfo.getType() != 0) {
            // Only simpleAppInfo is changed here. An app with a nonzero limit type but the switch
            // off opens the dialog with the limit on.
            simpleAppInfo.setRestrictedTimeStatus(true);
            if (simpleAppInfo.getRestrictedTimeMin() == 0) {
                simpleAppInfo.setRestrictedTimeMin(30);
            }
        }
        Intent intent = new Intent(context, TimeLimitDialogActivity.class);
        // The dialog returns the app under this same key, which handleTimeLimitResult reads back.
        intent.putExtra("set_time_limit_app", simpleAppInfo);
        intent.putExtra("set_time_limit_is_batch", false);
        startActivityForResult(intent, REQUEST_CODE_TIME_LIMIT);
    }

    private void openGroupSettings(final GroupInfo groupInfo) {
        ReporterUtils.reportCode(800001219);
        // Jump to the group editing interface
        Intent intent = new Intent(context, AppBatchSettingsActivity.class);
        // The batch page opens with modify_group and the group. Its result comes back under
        // REQUEST_CODE_GROUP_EDIT, which reloads the list.
        intent.putExtra("modify_group", true);
        intent.putExtra("set_time_limit_group", groupInfo);
        startActivityForResult(intent, REQUEST_CODE_GROUP_EDIT);
    }

    private void initViews(final View view) {
        // The progress view setup needs the host activity's content root, and the recycler view
        // gets the shared items list.
        findEmptyViews(view);
        initProgressView(view);
        initRecyclerView(view);
        initBatchButton(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts on the current items list, and later loads pass it new lists through
        // setData.
        adapter = new AppListAdapter(context, new AppListItemTypeProvider(), items);

        // Bind an event click monitor
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (item instanceof AppInfo) {
                    openTimeLimitDialog((AppInfo) item);
                } else if (item instanceof GroupInfo) {
                    openGroupSettings((GroupInfo) item);
                } else {
                    Logger2.error(TAG, "unknown item");
                }
            }
        });

        // Every count change from the adapter is reported as groupCount.
        adapter.setOnCountChangedListener((int count) -> {
            LinkedHashMap<String, String> keyValues = ReporterUtils.newParams();
            keyValues.put("groupCount", String.valueOf(count));
            ReporterUtils.reportMapWithContext(context,
                    800001222, keyValues);
        });
        recyclerView.setAdapter(adapter);
    }

    private void initBatchButton(View view) {
        batchSettingContainer = view.findViewById(R.id.batch_setting_container);
        batchSettingButton = view.findViewById(R.id.batch_setting_button);
        batchSettingButton.setOnClickListener(this);
        // For some users the whole container is hidden. Search only toggles the button inside it,
        // so the container stays hidden.
        if (ContractUtils.isNeedShowContractCard(userId)) {
            batchSettingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * View for obtaining an empty data state
     *
     * @param view
     */
    private void findEmptyViews(View view) {
        emptyViewBackground = view.findViewById(R.id.empty_view);
        emptyLayout = view.findViewById(R.id.ll_empty_view);
        contentLayout = view.findViewById(R.id.rl_content_view);
    }

    /**
     * Initialize the progress view
     *
     * @param view
     */
    private void initProgressView(View view) {
        // Assignment of fragmented loading views
        emptyView = view.findViewById(R.id.progress_view);
        // Get the root view in fragment activity
        Activity activity = getActivity();
        if (activity != null) {
            // Monitor view ready
            View root = activity.findViewById(android.R.id.content);
            // The listener removes itself on the first layout pass, so the margin is computed only
            // once.
            root.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Unlisten
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Height left around the progress view
                            int availableHeight =
                                    root.getHeight() - BarChartUtils.dip2px(context, 120.0F)
                                            - emptyView.getHeight();
                            // The top margin centers the progress view in the height left after a
                            // 120 dp band. For example, root 2000 px, 120 dp = 360 px at density 3
                            // and a view of 200 px give (2000 - 360 - 200) / 2 = 720 px.
                            RelativeLayout.LayoutParams layoutParams =
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Set above and center margins
                            layoutParams.setMargins(0, availableHeight / 2, 0, 0);
                            // Centered positioning
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // Update properties
                            emptyView.setLayoutParams(layoutParams);
                        }
                    });
        }
    }

    /**
     * Show loading animation
     */
    public void showLoading() {
        // The empty state and the list stay hidden while the progress view shows.
        setEmptyViewVisible(false);
        setProgressVisible(true);
        setRecyclerVisible(false);
    }

}
