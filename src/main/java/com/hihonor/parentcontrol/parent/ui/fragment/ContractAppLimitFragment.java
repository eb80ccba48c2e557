/*
 * Drives one step of the contract guide that sets per-app and per-group time limits. onCreate
 * fixes the selected account, and onViewCreated takes over the host activity's step widgets. Each
 * onResume reloads the list asynchronously, fixing up stored group names against the installed
 * apps before showing groups followed by the filtered apps. Tapping an item opens a single-app
 * limit dialog or group batch settings for a result. Both step buttons store the contract flag and
 * move the host to step 4; only "not set" first clears this account's group and time bindings.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.data.SimpleAppInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.ui.list.AppListAdapter;
import com.hihonor.parentcontrol.parent.ui.list.AppListItemTypeProvider;
import com.hihonor.parentcontrol.parent.ui.activity.AppBatchSettingsActivity;
import com.hihonor.parentcontrol.parent.ui.activity.AppListActivity;
import com.hihonor.parentcontrol.parent.ui.activity.ContractGuideActivity;
import com.hihonor.parentcontrol.parent.ui.activity.TimeLimitDialogActivity;
import com.hihonor.parentcontrol.parent.usecase.GetAppInfoUseCase;
import com.hihonor.parentcontrol.parent.usecase.LocalAppInfoDataSource;
import com.hihonor.parentcontrol.parent.usecase.UseCase;
import com.hihonor.parentcontrol.parent.usecase.UseCaseHandler;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Guide step for app time limits for the selected account. It lists groups first, then apps that
 * are in-app purchase or of type 0. The step buttons, title and icon belong to the host activity's
 * layout; the add link is in this fragment's view (guide_step4) but is also looked up through the
 * activity.
 */
public class ContractAppLimitFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ContractAppLimitFragment";

    private HwRecyclerView recyclerView;

    private AppListAdapter adapter;

    /**
     * Handed to the adapter at construction and replaced by the newly built list after each load;
     * the adapter also receives that list through setData.
     */
    private List<Object> appItems = new ArrayList<>();

    private String userId;

    /**
     * Read once in onCreate; it makes the step buttons call navigateStepWithPreparation instead of
     * navigateStep.
     */
    private boolean isFromGuide;

    private View progressView;

    private HwImageView guideIcon;

    private HwTextView titleText;

    private HwButton leftButton;

    private HwButton rightButton;

    private HwTextView addText;


    /**
     * An app whose limit is off and whose type is not 0 gets its limit switched back on, using 30
     * minutes if no minutes were stored. For example, a type-4 app with the limit off and 0
     * minutes opens the dialog at 30 minutes on. Type-0 apps and apps already limited pass through
     * unchanged. The result comes back under request code 2.
     */
    private void startTimeLimitDialog(AppInfo app) {
        SimpleAppInfo simpleInfo = new SimpleAppInfo(app);
        if (!simpleInfo.isRestrictedTimeOn() && simpleInfo.getType() != 0) {
            // 内购和白名单应用时长还原上次设置
            simpleInfo.setRestrictedTimeStatus(true);

            if (simpleInfo.getRestrictedTimeMin() == 0) { // 重新设置之前禁用了应用的，使用默认30分钟
                simpleInfo.setRestrictedTimeMin(30);
            }
        }

        Intent intent = new Intent(getActivity(), TimeLimitDialogActivity.class);
        intent.putExtra("set_time_limit_app", simpleInfo);
        intent.putExtra("set_time_limit_is_batch", false);

        startActivityForResult(intent, 2);
    }


    /**
     * Opens batch settings in modify mode for this group under request code 4, after reporting the
     * event code.
     */
    private void startGroupSettings(GroupInfo group) {
        ReporterUtils.reportCode(800001219);
        Intent intent = new Intent(getActivity(), AppBatchSettingsActivity.class);
        intent.putExtra("modify_group", true);
        intent.putExtra("set_time_limit_group", group);
        startActivityForResult(intent, 4);
    }

    private void initProgressView(View view) {
        progressView = view.findViewById(R.id.progress_view);
    }

    private void initViews(View view) {
        initProgressView(view);
        initRecyclerView(view);
    }

    /**
     * The adapter starts over appItems and is repopulated by loadApps. Clicks are dispatched by
     * item type, and group-count changes are reported together with the host activity.
     */
    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new AppListAdapter(getActivity(), new AppListItemTypeProvider(), appItems);
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int viewHolderPosition) {
                if (item instanceof AppInfo) {
                    startTimeLimitDialog((AppInfo)item);
                } else if (item instanceof GroupInfo) {
                    startGroupSettings((GroupInfo)item);
                } else {
                    Logger2.error(TAG, "unknown item");
                }
            }
        });
        adapter.setOnCountChangedListener((groupCount) -> {
            java.util.LinkedHashMap<String, String> eventMap = ReporterUtils.newParams();
            eventMap.put("groupCount", String.valueOf(groupCount));
            ReporterUtils.reportMapWithContext(getActivity(), 800001222, eventMap);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the list and shows progress until the use case answers. The filter list carrying 4 is
     * passed to the use case with the activity. This runs on every onResume.
     */
    private void loadApps() {
        setRecyclerVisible(false);
        setProgressVisible(true);

        final long start = System.currentTimeMillis();
        ArrayList<Integer> filterAppTypes = new ArrayList<>();
        filterAppTypes.add(4);
        GetAppInfoUseCase getAppInfoUseCase = new GetAppInfoUseCase(getActivity(),
                LocalAppInfoDataSource.getInstance(), filterAppTypes);
        GetAppInfoUseCase.GetAppInfoRequestValues requestValues = new GetAppInfoUseCase.GetAppInfoRequestValues();

        UseCaseHandler.getInstance().execute(getAppInfoUseCase, requestValues,
                new UseCase.UseCaseCallback<GetAppInfoUseCase.GetAppInfoResponseValue>() {
                    @Override
                    public void onSuccess(GetAppInfoUseCase.GetAppInfoResponseValue response) {
                        // The callback may arrive after the fragment is detached, when getActivity
                        // would return null; the list is left untouched in that case.
                        if (response == null || !isAdded()) {
                            Logger2.error(TAG, "onSuccess -> response is null or Fragment not attached to context");
                            return;
                        }
                        final long duration = System.currentTimeMillis() - start;
                        // Keeps the spinner up for at least 600 ms. A result after 250 ms reveals
                        // the list 350 ms later, while one after 900 ms reveals it at once. new
                        // Handler() binds to the calling thread's Looper.
                        if (duration < 600L) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressVisible(false);
                                    setRecyclerVisible(true);
                                }
                            }, 600L - duration);
                        } else {
                            setProgressVisible(false);
                            setRecyclerVisible(true);
                        }

                        // Group names are refreshed before the groups are sorted and listed. The
                        // final list holds all groups first, then the filtered apps.
                        List<AppInfo> apps = response.getAppInfos();
                        Collections.sort(apps);
                        List<Object> list = new ArrayList<>();

                        List<GroupInfo> groups = GroupInfoProviderHelper.queryAllGroupInfosAsList(getActivity(), userId);
                        refreshGroupNames(groups, apps);
                        Collections.sort(groups);
                        list.addAll(groups);
                        list.addAll(filterApps(apps));
                        adapter.setData(list);
                        appItems = list;
                    }

                    @Override
                    public void onError() {
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * Removes this account's group bindings and app time limits from the providers.
     */
    private void clearBinding() {
        GroupInfoProviderHelper.deleteAllStudentId(getActivity(), userId);
        AppTimeProviderHelper.clearAppTimesForStudent(getActivity(), userId);
    }

    /**
     * Does nothing when there are no groups, no apps or no account id. Otherwise it may rename
     * groups in memory and in the provider.
     */
    private void refreshGroupNames(List<GroupInfo> groups, List<AppInfo> applications) {
        if (groups == null || groups.isEmpty() || applications.isEmpty() || TextUtils.isEmpty(userId)) {
            return;
        }

        // Keyed by package name; if two apps share a package name, the later one wins.
        Map<String, AppInfo> mapAppInfos = new ArrayMap<>();
        for (AppInfo info : applications) {
            if (info == null) {
                continue;
            }
            mapAppInfos.put(info.getPackageName(), info);
        }

        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++) {
            GroupInfo item = groups.get(i);
            if (item == null) {
                continue;
            }

            List<String> packageNames = item.getPackageNames();
            if (packageNames == null || packageNames.isEmpty()) {
                continue;
            }

            boolean nameChanged = false;
            String defaultName = "";

            // A stored name is kept if it equals the generated title of any listed package found
            // in the app list, or if none of its packages is in the app list. Otherwise it is
            // replaced by the title of the first such package and written to the provider.
            for (String it : packageNames) {
                AppInfo appInfo = mapAppInfos.get(it);
                if (appInfo == null) {
                    continue;
                }

                // default name base on the firstly item
                String name = this.getString(R.string.new_group_title, appInfo.getAppName());
                if (TextUtils.isEmpty(defaultName)) {
                    defaultName = name;
                }

                if (name.equals(item.getGroupName())) {
                    nameChanged = true;
                    break;
                }
            }

            // Example: a group with packages [a, b] stores the name X, a is installed with the
            // generated title T(a) != X, and b is absent. defaultName becomes T(a), no title
            // matches, so the group is renamed to T(a) and saved. If neither package is installed,
            // defaultName stays empty and X is kept.
            if (!nameChanged && !TextUtils.isEmpty(defaultName)) {
                // groups.get(i) is the same object as item, so the debug log and provider update
                // below read the new name.
                groups.get(i).setGroupName(defaultName);
                Logger2.debug(TAG,
                        "refreshGroupName -> updateGroupName:" + item.getGroupId() + "," + item.getGroupName());
                GroupInfoProviderHelper.updateGroupName(getActivity(), item.getGroupId(), item.getGroupName(), userId);
            }
        }

    }

    /**
     * Returns null or empty input as is. Otherwise it walks the list from last to first, so the
     * kept apps come out in reverse of the sorted order. Only in-app-purchase apps and type-0 apps
     * are kept, and null entries are dropped.
     */
    private List<AppInfo> filterApps(List<AppInfo> in) {
        if (in == null || in.size() == 0) {
            return in;
        }

        List<AppInfo> out = new ArrayList<>();
        for (int i = in.size() - 1; i >= 0; i--) {
            AppInfo info = in.get(i);
            if (info == null) {
                continue;
            }

            // 内购应用单独排列
            if (info.isInAppPurchase()) {
                out.add(info);
            }

            // 白名单应用单独排列
            if (info.getType() == 0) {
                out.add(info);
            }
        }

        return out;
    }

    /**
     * Requires initViews to have run; loadApps reaches this from onResume, which follows
     * onViewCreated.
     */
    private void setRecyclerVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Started through the activity without a result code, so the list only refreshes through the
     * reload in the next onResume.
     */
    private void openAppList() {
        Intent intent = new Intent(getContext(), AppListActivity.class);
        getActivity().startActivity(intent);
    }
    /**
     * Both step buttons store the contract flag and move the host to step 4 with the same
     * arguments; only the left one clears the bindings first. Navigation happens only when the
     * host is a ContractGuideActivity.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.step_left:
                clearBinding();
                CommonUtils.setContractAppLimitFlag(getActivity(), userId, false);
                if (getActivity() instanceof ContractGuideActivity) {
                    if (isFromGuide) {
                        ((ContractGuideActivity) getActivity()).navigateStepWithPreparation(4, false, true, false);
                    } else {
                        ((ContractGuideActivity)getActivity()).navigateStep(4, false, true, false);
                    }
                }
                break;
            case R.id.step_right:
                CommonUtils.setContractAppLimitFlag(getActivity(), userId, true);
                if (getActivity() instanceof ContractGuideActivity) {
                    if (isFromGuide) {
                        ((ContractGuideActivity) getActivity()).navigateStepWithPreparation(4, false, true, false);
                    } else {
                        ((ContractGuideActivity)getActivity()).navigateStep(4, false, true, false);
                    }
                }
                break;
            case R.id.tv_guide_add:
                openAppList();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is read once, so userId stays fixed for this fragment instance even if the
        // selection changes later.
        userId = AccountLoginClient.getInstance().getSelectedAccountId();
        isFromGuide = BindAccountDbHelper.getInstance().supportsRestReminder(userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view here means onViewCreated is not called, so none of the host widgets or list
        // views get wired.
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.guide_step4, container, false);
    }

    @Override
    public void onResume() {
        // Reapplies this step's icon, title and left-button text to the shared host widgets on
        // every resume. It then reloads the list, so returning from the dialog, batch settings or
        // app list shows fresh data.
        super.onResume();
        if (guideIcon != null) {
            guideIcon.setBackground(getActivity().getDrawable(R.drawable.ic_app_limit_guide));
        }
        if (titleText != null) {
            titleText.setText(R.string.main_app_limit_title);
        }
        if (leftButton != null) {
            leftButton.setText(R.string.not_set_temp);
        }
        loadApps();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These widgets are looked up in the host activity, so they must exist in its layout;
        // unlike onResume, nothing here checks them for null.
        guideIcon = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);

        leftButton = getActivity().findViewById(R.id.step_left);
        rightButton = getActivity().findViewById(R.id.step_right);
        addText = getActivity().findViewById(R.id.tv_guide_add);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.bind_done);
        addText.setVisibility(View.VISIBLE);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addText.setOnClickListener(this);

        guideIcon.setBackgroundResource(R.drawable.ic_app_limit_guide);
        titleText.setText(R.string.main_app_limit_title);
        // Builds the progress view and recycler last, before onResume triggers the first load.
        initViews(view);
    }
}
