/*
 * Shows the deactivation-time rules for the selected account and keeps the cloud "sleepTimes"
 * strategy in step with them. Rules are read from the local provider on the thread pool.
 * RulesLoadCallback and RulesUiUpdater then pass them to the UI thread, where the adapter is
 * filled, the list and switch panel are toggled and the add button is refreshed. On later resumes,
 * generateStrategy builds a SleepTimesPdu from the rules and the bedtime rule and sends it only
 * when it has changed; the send's answer, or a skip, leads to requestStrategy, whose result is
 * applied before the rules reload. The loading flag, the adapter and the account fields are shared
 * by all these steps.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeTable;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SleepTimesPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.adapter.DeactivationTimeAdapter;
import com.hihonor.parentcontrol.parent.ui.fragment.DeactivationSwitchFragment;
import com.hihonor.parentcontrol.parent.ui.view.decoration.ListDividerDecoration;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DeactivationTimeActivity extends StrategyActivity implements View.OnClickListener {
    private static final String TAG = "DeactivationTimeActivity";

    /**
     * Stored result of the last "sleepTimes" send for this user and account, read in initData; it
     * stays -1 until then.
     */
    private int localStrategyState = -1;
    /**
     * Cached load state for "sleepTimes", keyed by account name only; requestStrategy skips the
     * cloud query when it is 0, and the initial -1 always leads to a query.
     */
    private int strategyState = -1;
    private HwRecyclerView ruleList;
    private HwTextView addButton;
    private HwTextView tipsView;
    /**
     * Package-private because RulesUiUpdater fills it and updateAddButton counts its items.
     */
    DeactivationTimeAdapter ruleAdapter;
    private View switchContainer;

    /**
     * True while a rule load is pending, which keeps the add button disabled; loadRules sets it
     * and RulesUiUpdater clears it on the UI thread.
     */
    boolean loading = true;

    /**
     * Tells the resume that directly follows onCreate apart from every later one.
     */
    private boolean firstResume = true;

    /**
     * Account identity used by every query and send; userId and deviceId stay null when no account
     * info is available in initData.
     */
    private String userId;
    private String accountName;
    private String deviceId;

    @Override
    protected StrategyPdu fetchStrategy() {
        Logger2.debug(TAG, "generateStrategy enter");
        DeactivationTimeProviderHelper helper = DeactivationTimeProviderHelper.getInstance();
        BedtimeProviderHelper bedtimeHelper = BedtimeProviderHelper.getInstance();
        List<DeactivationTimeRule> rules = helper.getRules(this, userId, accountName);
        BedTimeRule bedTimeRule =
                bedtimeHelper.queryBedTimeRule(AppContextHolder.getAppContext(), userId, accountName);
        if (rules != null && bedTimeRule != null) {
            Logger2.debug(TAG, "rules -> " + rules.toString());
            Logger2.debug(TAG, "bedTimeRule -> " + bedTimeRule.toString());
        } else {
            Logger2.debug(TAG, "get null rules or bedTimeRule");
        }
        SleepTimesInfo info = new SleepTimesInfo();
        // The header carries the account name, user id and device id read in initData.
        info.initStrategyHead(accountName, userId, deviceId);
        List<SleepTimesInfo.StartEndTime> list = new ArrayList<>();
        for (DeactivationTimeRule rule : rules) {
            if (rule == null || bedTimeRule == null) {
                Logger2.debug(TAG, "get null rule or bedTimeRule");
                break;
            }
            SleepTimesInfo.StartEndTime startEndTime = new SleepTimesInfo.StartEndTime(rule, bedTimeRule);
            list.add(startEndTime);
        }
        info.setTimeList(list);
        SleepTimesPdu pdu = new SleepTimesPdu();
        pdu.setSleepTimes(info);
        Logger2.debug(TAG, "generateStrategy -> " + pdu);
        return pdu;
    }

    /**
     * Handles the cloud query issued by requestStrategy; every path ends in loadRules, so the list
     * is shown whether or not the query returned data.
     */
    private StrategyCallback strategyQueryCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> list, String traceId) {
            // With no list, the local rules are shown as they stand.
            if (list == null) {
                Logger2.warn(TAG, "onResponse -> null info");
                loadRules();
                return;
            }
            StrategyLoadHelper helper = new StrategyLoadHelper(userId, accountName, DeactivationTimeActivity.this);
            for (StrategyInfo info : list) {
                // Only the first "sleepTimes" entry is applied; any later one is ignored. What it
                // leaves becomes the baseline for isStrategyChanged.
                if ("sleepTimes".equals(info.getStrategyType())) {
                    helper.applyStrategy(info);
                    loadStrategyAsync();
                    break;
                }
            }
            // Reached after the loop whether or not a "sleepTimes" entry was found, so the local
            // rules are reloaded in every case.
            loadRules();
        }

        @Override
        public void onStrategyCount(int requestId, String traceId) {
            Logger2.warn(TAG, "requestStrategy -> error:" + requestId);
            loadRules();
        }
    };

    /**
     * Stores the send result for "sleepTimes": state 0 when result is 0, otherwise 1. Of the send
     * results, only success takes a new baseline for isStrategyChanged through loadStrategyAsync.
     * The cloud is queried only now that the send has answered.
     */
    private IntPredicate strategyGenerateCallback = new IntPredicate() {
        @Override
        public boolean matches(int result) {
            requestStrategy();
            // The return value reports success to the caller: true only for result 0.
            if (result == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(userId, accountName,
                        deviceId, "sleepTimes", 0));
                loadStrategyAsync();
                return true;
            }
            Logger2.debug(TAG, "generate strategy failed");
            StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(userId, accountName,
                    deviceId, "sleepTimes", 1));
            return false;
        }
    };

    /**
     * Created without a Handler. It is registered only between onResume and onPause, with
     * descendants not observed, so only notifications on DeactivationTimeTable.CONTENT_URI itself
     * reload the list; loadRules posts its UI work back through runOnUiThread.
     */
    private ContentObserver dataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.debug(TAG, "onChange:  dataBase change !");

            // ruleAdapter is created in initViews; this check skips reloads that arrive before it
            // exists.
            if (ruleAdapter != null) {
                loadRules();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportEvent(this, 800001224);
        initViews();
        initData();
        loadStrategyAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query follows the send once it has answered (at once when nothing is sent). The
        // observer is registered here and removed in onPause, so provider changes reload the list
        // only while the screen is in front. The first resume follows onCreate, whose baseline may
        // still be loading (null counts as changed): nothing changed since, and sending then could
        // overwrite the cloud's periods with an empty list before the query fetches them.
        if (!firstResume) {
            generateStrategy();
        } else {
            requestStrategy();
        }
        // Cleared after the branch, so every later resume, such as one after returning from the
        // detail screen, takes the send path.
        firstResume = false;
        getContentResolver().registerContentObserver(DeactivationTimeTable.CONTENT_URI, false, dataObserver);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause to pair with the registration in onResume, so each resume
        // registers the observer again only after the previous registration is gone.
        getContentResolver().unregisterContentObserver(dataObserver);
        super.onPause();
    }

    @Override
    public void setTheme(int resId) {
        int newResId = VersionCompat.getFlagThree();
        if (newResId != VersionCompat.sdkVersionCode) {
            super.setTheme(newResId);
        }
    }

    private void initData() {
        // The account name comes from the same preference key the detail screen reads, so both
        // screens act on one account.
        accountName = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
            deviceId = accountInfo.getDeviceId();
        }
        localStrategyState = StrategyStateDbHelper.getInstance().getStrategyResult(
                userId, accountName, "sleepTimes");
        // Read after the account fields because both state lookups are keyed by them.
        strategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(
                accountName, "sleepTimes");
        Logger2.debug(TAG, "initData -> mStrategyState:" + localStrategyState);
    }

    /**
     * Builds the list, adapter and add button. updateAddButton runs while loading is still true,
     * so the button starts visible but disabled until the first load finishes.
     */
    public void initViews() {
        setContentView(R.layout.activity_deactivation_time);
        setTitle(R.string.new_deactivation_time_title);
        tipsView = findViewById(R.id.tv_tips);
        updateTipsText();
        ruleList = findViewById(R.id.rv_list);
        ruleList.setLayoutManager(new LinearLayoutManager(this));
        ruleList.addItemDecoration(new ListDividerDecoration(this, LinearLayout.VERTICAL));
        ruleAdapter = new DeactivationTimeAdapter();
        ruleList.setAdapter(ruleAdapter);
        // Must follow the adapter's creation, since it sets the listener on ruleAdapter.
        setupAdapterListener();
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        updateAddButton();
        switchContainer = findViewById(R.id.switch_container);
    }

    /**
     * Picks between two tip strings depending on whether the device has voice capability.
     */
    private void updateTipsText() {
        if (CommonUtils.hasVoiceCapability(this)) {
            tipsView.setText(R.string.new_deactivation_time_tips_2);
        } else {
            tipsView.setText(R.string.new_deactivation_time_tips_tablet_2);
        }
    }

    /**
     * Setup happens in onCreate instead, so this hook does nothing.
     */
    @Override
    public void onInitialize() {
    }

    /**
     * The views are built by initViews in onCreate, so nothing is shown while loading.
     */
    @Override
    public void showLoading() {
    }

    /**
     * Builds the PDU on the thread pool and compares it with the baseline through
     * isStrategyChanged. A changed strategy marks the account config as modified and is sent with
     * strategyGenerateCallback, which queries afterwards. An unchanged one goes straight to
     * requestStrategy. The traceId made here tags both the log and the send.
     */
    private void generateStrategy() {
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                return fetchStrategy();
            }
        }, new ThreadPoolManager.ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu info) {
                if (isStrategyChanged(info)) {
                    // 修改配置操作，发送云端策略下发的操作
                    ContractUtils.setModifiedConfig(accountName, true);
                    StrategyRequestClient.getInstance().sendStrategy(
                            accountName, info, strategyGenerateCallback, true, traceId);
                } else {
                    Logger2.warn(TAG, "generateStrategy strategy not changed");
                    requestStrategy();
                }
            }
        });
    }


    /**
     * Sets loading before the query so any updateAddButton call meanwhile keeps the button
     * disabled; the button itself is refreshed only when RulesUiUpdater runs. startTime is taken
     * before submission, so the reported load time covers queueing, the provider query and the hop
     * back to the UI thread.
     */
    private void loadRules() {
        loading = true;
        final long startTime = System.currentTimeMillis();
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<List<DeactivationTimeRule>>() {
            @Override
            public List<DeactivationTimeRule> run() {
                DeactivationTimeProviderHelper helper = DeactivationTimeProviderHelper.getInstance();
                return helper.getRules(DeactivationTimeActivity.this, userId, accountName);
            }
        }, new RulesLoadCallback(this, startTime));
    }

    /**
     * 设置适配器中listener，上报专注时间条目的数量
     */
    private void setupAdapterListener() {
        // Whatever rule count the adapter passes to its listener is reported under "ruleCount".
        ruleAdapter.setListener(ruleNumber -> reportRuleCount(DeactivationTimeActivity.this, ruleNumber));
    }

    /**
     * 用户点击添加专注时间上报数据
     */
    private void reportAddClick(Context mContext) {
        ReporterUtils.reportEvent(mContext, 800001228);
    }

    /**
     * 上报当前专注数量
     */
    private void reportRuleCount(Context mContext, int ruleNumber) {
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("ruleCount", String.valueOf(ruleNumber));
        ReporterUtils.reportMapWithContext(mContext, 800001237, params);
    }

    /**
     * 打点上报专注耗时
     */
    void reportLoadTime(long startTime) {
        // Elapsed milliseconds since startTime, sent as a decimal string under "loadTime"; for
        // example, a start of 1000 and an end of 1250 report "250".
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("loadTime", String.valueOf(costTime));
        ReporterUtils.reportMapWithContext(this, 800001225, params);
    }

    /**
     * A cached state of 0 skips the cloud query and only reloads the local rules. Any other value,
     * including the initial -1, queries the cloud, and strategyQueryCallback then ends in
     * loadRules.
     */
    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + strategyState);
        if (strategyState == 0) {
            loadRules();
            return;
        }
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().queryStrategy(accountName, "sleepTimes", traceId,
                strategyQueryCallback);
    }

    final void showSwitchContainer() {
        // Shown by RulesUiUpdater only when at least one rule exists.
        switchContainer.setVisibility(View.VISIBLE);
        // A fetched sleepTimes strategy rewrites the bedtime table after the switches were set from it.
        Fragment switches = getSupportFragmentManager().findFragmentById(R.id.fragment_deactivation_switch);
        if (switches instanceof DeactivationSwitchFragment) {
            ((DeactivationSwitchFragment) switches).refreshSwitches();
        }
    }

    final void hideSwitchContainer() {
        // Hidden together with the list when the load returns no rules.
        switchContainer.setVisibility(View.GONE);
    }

    /**
     * During a load the button stays visible but disabled. Afterwards it is enabled and shown only
     * while fewer than 50 rules exist: 49 rules keep it visible, 50 hide it. ruleAdapter must
     * already hold the new data, which RulesUiUpdater ensures by calling setData first.
     */
    final void updateAddButton() {
        if (loading) {
            addButton.setEnabled(false);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setEnabled(true);
            int MAX_RULE_COUNT = 50;
            if (ruleAdapter.getItemCount() < MAX_RULE_COUNT) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    final void showRuleList() {
        ruleList.setVisibility(View.VISIBLE);
    }

    final void hideRuleList() {
        ruleList.setVisibility(View.GONE);
    }

    /**
     * Public entry to the same change check and send that later resumes run.
     */
    public void regenerateStrategy() {
        generateStrategy();
    }

    /**
     * Opens the detail screen in add mode with a weekday rule as the template. The keys
     * "isModify", "isFromGuide" and "mRule" are exactly those DeactivationTimeDetailActivity
     * reads, and it finishes at once if "mRule" is missing.
     */
    private void openAddDetail() {
        Logger2.debug(TAG, "onAddBtnClick enter");
        Intent intent = new Intent(this, DeactivationTimeDetailActivity.class);
        intent.putExtra("isModify", false);
        intent.putExtra("isFromGuide", false);
        intent.putExtra("mRule", DeactivationTimeRule.createWeekdayRule());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // A null view is logged and ignored.
        if (view == null) {
            Logger2.error(TAG, "onClick view null");
            return;
        }
        int id = view.getId();
        // Matched by view id, so clicks from any other view do nothing.
        if (id == addButton.getId()) {
            reportAddClick(this);
            openAddDetail();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is reported after the default back handling has run.
        ReporterUtils.reportCode(800001295);
    }

    /**
     * Receives the rule list from the thread pool and posts the UI update to the main thread,
     * since views may be touched only there; startTime is kept for the load-time report.
     */
    class RulesLoadCallback implements ThreadPoolManager.ResultCallback<List<DeactivationTimeRule>> {
        final DeactivationTimeActivity activity;
        final long startTime;

        RulesLoadCallback(DeactivationTimeActivity activity, long startTime) {
            this.activity = activity;
            this.startTime = startTime;
        }

        @Override
        public void onResult(List<DeactivationTimeRule> rules) {
            activity.runOnUiThread(new RulesUiUpdater(this, rules));
        }

        class RulesUiUpdater implements Runnable {
            final RulesLoadCallback callback;
            final List rules;

            RulesUiUpdater(RulesLoadCallback callback, List rules) {
                this.callback = callback;
                this.rules = rules;
            }

            @Override
            public void run() {
                // setData comes first because updateAddButton counts the adapter's items, and
                // loading is cleared before updateAddButton so the button becomes enabled. A null
                // or empty list hides both the list and the switch panel.
                this.callback.activity.ruleAdapter.setData(this.rules);
                this.callback.activity.loading = false;
                if (this.rules != null && !this.rules.isEmpty()) {
                    this.callback.activity.showRuleList();
                    this.callback.activity.showSwitchContainer();
                } else {
                    this.callback.activity.hideRuleList();
                    this.callback.activity.hideSwitchContainer();
                }
                this.callback.activity.reportLoadTime(this.callback.startTime);
                this.callback.activity.updateAddButton();
            }
        }
    }
}
