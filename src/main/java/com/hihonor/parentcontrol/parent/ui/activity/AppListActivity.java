/*
 * Shows the child's app list under a search bar and keeps the app-limit strategy in step with the
 * server. initData, called from onCreate, stores the selected student id, the parent's user id,
 * the locally stored apply result and the cached remote load state for the "appLimit" type.
 * requestStrategy either reloads the list at once, when the remote state is 0, or queries the
 * server and reloads after applying the first app-limit strategy returned. generateStrategy builds
 * an AppLimitsPdu from the stored groups and app times on a pool thread and sends it. The send
 * result is stored as state 0 or 1, and onBackPressed and onConfigChanged both call
 * generateStrategy.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppLimitsPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.fragment.AppListFragment;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

import java.util.List;

/**
 * 业务页面：应用管理列表
 *
 */
public class AppListActivity extends SearchBarActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "AppListActivity";

    private AppListFragment fragment;

    private String studentId;

    /**
     * Set to an empty string in initData and passed unchanged to the strategy head and to the
     * state rows.
     */
    private String deviceId;

    private String accountUserId;

    /**
     * -1 until initData runs; 1 means the last stored apply result was a failure. Only initData
     * sets it; generateCallback writes the new result to the database, not to this field.
     */
    private int strategyState = -1;

    /**
     * Cached remote load state for this student; 0 makes requestStrategy skip the network query.
     */
    private int remoteStrategyState = -1;

    private void initData() {
        studentId = AccountLoginClient.getInstance().getSelectedAccountId();
        deviceId = "";
        AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();
        if (account != null) {
            // accountUserId stays null when no account info is available, and that null is still
            // used in the lookups below.
            accountUserId = account.getUserId();
        }
        strategyState = StrategyStateDbHelper.getInstance().getStrategyResult(accountUserId, studentId, "appLimit");
        remoteStrategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(studentId, "appLimit");
        Logger2.debug(TAG, "initData -> mStrategyState:" + strategyState);
    }

    /**
     * Handles the server query started by requestStrategy; both the success path and the error
     * path end in refreshData, so the list reloads either way.
     */
    private StrategyCallback strategyCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(final List<StrategyInfo> strategies, String traceId) {
            // A null list or trace id returns without refreshing, so the fragment is left as it
            // was.
            if (strategies == null || traceId == null) {
                Logger2.warn(TAG, "IOnGetStrategy -> null parameter");
                return;
            }
            StrategyLoadHelper strategyLoadHelper = new StrategyLoadHelper(accountUserId, studentId, AppListActivity.this);
            // Only the first entry whose type is "appLimit" is applied; later matches are ignored.
            for (StrategyInfo appLimitInfo : strategies) {
                if ("appLimit".equals(appLimitInfo.getStrategyType())) {
                    strategyLoadHelper.applyStrategy(appLimitInfo);
                    break;
                }
            }
            refreshData();
        }

        @Override
        public void onStrategyCount(int errorCode, String traceId) {
            Logger2.warn(TAG, "requestStrategy -> error:" + errorCode);
            refreshData();
        }
    };

    /**
     * Receives the result of sending the generated strategy: 0 is stored as state 0, and any other
     * code as state 1. On the next visit, initData reads that 1 and onBackPressed uploads the
     * strategy again.
     */
    private IntPredicate generateCallback = new IntPredicate() {
        @Override
        public boolean matches(int result) {
            if (result == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(
                        accountUserId, studentId, deviceId, "appLimit", 0));
                return true;
            } else {
                Logger2.debug(TAG, "generate strategy fail");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(accountUserId, studentId,
                        deviceId, "appLimit", 1));
                return false;
            }
        }
    };

    private void generateStrategy() {
        // Marks the student's config as modified before the upload is built.
        ContractUtils.setModifiedConfig(studentId, true);
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        // The PDU is built on a pool thread and passed to onResult, which sends it with the trace
        // id captured above.
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                AppLimitInfo appLimitInfo = new AppLimitInfo();
                appLimitInfo.initStrategyHead(studentId, accountUserId, deviceId);
                List<AppLimitInfo.Group> groups = GroupInfoProviderHelper.parseAllGroupInfo(getBaseContext(), studentId);
                // Null or empty group and app-time lists are left unset on the info rather than
                // set as empty lists.
                if (groups != null && !groups.isEmpty()) {
                    appLimitInfo.setGroupList(groups);
                }
                List<AppLimitInfo.AppTimeJson> appTimeList = AppTimeProviderHelper.getAppTimeJsonList(getBaseContext(), studentId);
                if (appTimeList != null && !appTimeList.isEmpty()) {
                    appLimitInfo.setAppTimeList(appTimeList);
                }
                AppLimitsPdu pdu = new AppLimitsPdu();
                pdu.setAppLimits(appLimitInfo);
                Logger2.debug(TAG, "generateStrategy -> " + pdu);
                return pdu;
            }
        }, new ThreadPoolManager.ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu pdu) {
                StrategyRequestClient.getInstance().sendStrategy(studentId, pdu, generateCallback,
                        true, traceId);
            }
        });
    }

    private void refreshData() {
        Logger2.info(TAG, "loadData -> refresh data to show");
        // Posting to the UI thread lets callers on any thread request the reload; loadApps is
        // skipped while there is no fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.loadApps();
                }
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (fragment != null) {
            fragment.onQueryTextChange(newText);
        }
        return true;
    }

    @Override
    protected Fragment createSearchFragment() {
        // Reuses a fragment already registered under TAG, such as one restored with the activity,
        // so that recreating the activity does not add a second copy.
        Fragment fragmentFind = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentFind instanceof AppListFragment) {
            fragment = (AppListFragment) fragmentFind;
        } else {
            fragment = new AppListFragment();
            Logger2.info(TAG, "build appListFragment successfully");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_search_fragment_container, fragment, TAG);
            // 提交一个事务
            fragmentTransaction.commitAllowingStateLoss();
            Logger2.info(TAG, "add fragment: " + fragment);
        }
        return fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        // A submit is handled like a text change once the keyboard is hidden.
        return (fragment != null) ? fragment.onQueryTextChange(query) : false;
    }

    @Override
    protected void onSearchRefresh() {
        super.onSearchRefresh();
        ReporterUtils.reportCode(800001223);
    }

    @Override
    public void onBackPressed() {
        // A stored apply failure starts a fresh upload before leaving; the upload runs on the
        // pool, so it carries on after the activity starts finishing.
        if (strategyState == 1) {
            // 如果上次apply失败
            generateStrategy();
        }
        ReporterUtils.reportCode(800001279);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.main_app_limit_title);
        initData();
        ReporterUtils.reportEvent(this, 800001202);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setTheme(int resid) {
        // 忽略传入的主题，改用统一主题
        int themeNoActionBar = VersionCompat.getFlagThree();
        if (themeNoActionBar != VersionCompat.INVALID_THEME) {
            super.setTheme(themeNoActionBar);
        }
    }

    public void onConfigChanged() {
        Logger2.debug(TAG, "onConfigChanged upload strategy");
        // While the contract card still needs to be shown, config changes are not uploaded.
        if (ContractUtils.isNeedShowContractCard(studentId)) {
            Logger2.debug(TAG, "onConfigChanged is still in contract");
        } else {
            generateStrategy();
        }
    }

    public void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + remoteStrategyState);
        // A cached remote state of 0 means the local data is taken as current, so only the list is
        // reloaded.
        if (remoteStrategyState == 0) {
            refreshData();
        } else {
            if (fragment != null) {
                // The loading view is shown only when a query is actually sent.
                fragment.showLoading();
            }
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().queryStrategy(studentId, "appLimit", traceId, strategyCallback);
        }
    }
}
