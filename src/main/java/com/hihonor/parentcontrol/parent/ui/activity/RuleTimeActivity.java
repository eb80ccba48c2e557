/*
 * Shows a child account's daily available-time rules and keeps them in step with the cloud.
 * initData loads the account, user, device, the last send result and the current rules as a
 * baseline. Each onResume calls generateStrategy, which sends the rules only if they differ from
 * that baseline or the last send failed; otherwise it goes straight to requestStrategy.
 * requestStrategy either re-reads the local database or queries the cloud, and the cloud's answer
 * is applied locally before refreshRules redraws. The list is read off the UI thread and drawn on
 * it, and a content observer redraws it while the screen is in the foreground.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.TimeRuleTable;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AvailableDurationsPdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.adapter.RuleTimeAdapter2;
import com.hihonor.parentcontrol.parent.ui.view.decoration.ListDividerDecoration;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 可用时长界面
 *
 */
public class RuleTimeActivity extends ControllerActivity implements View.OnClickListener {
    private static final String TAG = "RuleTimeActivity";

    private HwTextView tipsView;

    private HwRecyclerView ruleList;

    private HwTextView addButton;

    private RuleTimeAdapter2 adapter;

    /**
     * Baseline that isRulesChanged compares against. It is set by initData, by generateStrategy
     * before each send, and after a cloud strategy is applied. refreshRules does not set it,
     * because its same-named parameter only feeds the adapter.
     */
    private List<DailyTimeRule> rules;

    /**
     * True while a refresh is pending; updateAddButton keeps the add button disabled in that
     * state.
     */
    private boolean loading = true;

    /**
     * 当前用户id
     */
    private String userId;

    /**
     * 当前选中的账号
     */
    private String account;

    // 设备信息，下发策略需要填写
    private String deviceId;

    // 本地策略生成状态
    private int localStrategyState = -1;

    // 远端策略生成状态
    private int remoteStrategyState = -1;

    /**
     * 策略生成结果回调
     */
    private IntPredicate strategyGenerateCallback = new IntPredicate() {
        // Queries the cloud only now that the send has answered, so the answer holds what was sent.
        // Writes state 0 on success and 1 on failure, so a later screen open resends even
        // unchanged rules after a failure.
        @Override
        public boolean matches(int error) {
            requestStrategy();
            if (error == 0) {
                Logger2.debug(TAG, "generate strategy success");
                // The row is keyed by user, account, device and the availableDuration type.
                // initData reads it back through getStrategyResult to decide whether a resend is
                // forced.
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(userId, account, deviceId,
                        "availableDuration", 0));
                return true;
            }
            Logger2.debug(TAG, "generate strategy success");
            StrategyStateDbHelper.getInstance()
                    .insertOrUpdate(new StrategyStateTable(userId, account, deviceId,
                            "availableDuration", 1));
            return false;
        }
    };

    /**
     * 策略查询回调
     */
    private StrategyCallback strategyQueryCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> info, String account) {
            // A null list means there is no strategy to apply, so the screen just redraws from the
            // local database.
            if (info == null) {
                Logger2.debug(TAG, "onResponse -> null info");
                refreshRules();
                return;
            }
            StrategyLoadHelper loadHelper = new StrategyLoadHelper(userId, RuleTimeActivity.this.account,
                    RuleTimeActivity.this);
            // Only the first strategy of type "availableDuration" is applied; any later ones are
            // ignored. The rules it leaves become the snapshot isRulesChanged compares against.
            for (StrategyInfo strategy : info) {
                if ("availableDuration".equals(strategy.getStrategyType())) {
                    loadHelper.applyStrategy(strategy);
                    rules = DailyTimeRuleDbHelper.getInstance()
                            .getRules(userId, RuleTimeActivity.this.account);
                    break;
                }
            }
            refreshRules();
        }

        @Override
        public void onStrategyCount(int count, String account) {
            // Reached on the query's failure path: the count is logged under an error label and
            // the local rules are shown as they are.
            Logger2.warn(TAG, "requestStrategy -> error:" + count);
            refreshRules();
        }
    };

    /**
     * Built with a null Handler, so onChange is delivered on the notifying thread rather than the
     * main thread. refreshRules copes with this because it reads on a pool thread and draws
     * through runOnUiThread.
     */
    private ContentObserver ruleObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.debug(TAG, "onChange:  dataBase change !");
            // Changes can arrive before showLoading has created the adapter, and refreshRules
            // dereferences the adapter when drawing.
            if (adapter == null) {
                return;
            }
            refreshRules();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the identifiers and the rule baseline here, before onResume runs generateStrategy
        // against them.
        initData();
        ReporterUtils.reportEvent(this, 800001193);
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored and the theme comes from getFlagThree; when that value
        // equals sdkVersionCode, no theme is applied through super at all.
        int flags = VersionCompat.getFlagThree();
        if (flags != VersionCompat.sdkVersionCode) {
            super.setTheme(flags);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so database changes redraw the list only while
        // the screen is in the foreground.
        getContentResolver().unregisterContentObserver(ruleObserver);
    }

    @Override
    public void showLoading() {
        // addButton and adapter are first assigned here, and the observer, onClick and
        // refreshRules all dereference them afterwards.
        setContentView(R.layout.activity_rule_time);
        tipsView = (HwTextView) findViewById(R.id.tv_rule_tips);
        tipsView.setText(getString(R.string.new_available_time_tips_2));
        ruleList = (HwRecyclerView) findViewById(R.id.rv_rule_list);
        ruleList.setLayoutManager(new LinearLayoutManager(this));
        ruleList.addItemDecoration(new ListDividerDecoration(this, 1));
        adapter = new RuleTimeAdapter2();
        ruleList.setAdapter(adapter);
        addButton = (HwTextView) findViewById(R.id.tv_rule_add);
        addButton.setOnClickListener(this);
        // The adapter reports an item count, which is sent as the ruleCount parameter of a report
        // event.
        adapter.setListener(itemCount -> {
            LinkedHashMap<String, String> params = ReporterUtils.newParams();
            params.put("ruleCount", String.valueOf(itemCount));
            ReporterUtils.reportMapWithContext(this, 800001201, params);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001254);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            Logger2.error(TAG, "onClick -> view is null");
            return;
        }
        // Only the add button is routed here; clicks on any other view are ignored.
        if (v.getId() == addButton.getId()) {
            openAddRule();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The selected account comes from shared preferences. With no account info, userId and
        // deviceId stay null and are passed on as null to the database and the strategy head.
        account = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        if (info != null) {
            userId = info.getUserId();
            deviceId = info.getDeviceId();
        }
        // A stored value of 1 marks a failed earlier send and makes generateStrategy resend even
        // unchanged rules.
        localStrategyState = StrategyStateDbHelper.getInstance()
                .getStrategyResult(userId, account, "availableDuration");
        // A cached 0 makes requestStrategy skip the cloud query and redraw from the local
        // database.
        remoteStrategyState = StrategyRequestClient.getInstance()
                .getStrategyLoadCache(account, "availableDuration");
        // Read at creation, this baseline normally matches what onResume reads moments later. So a
        // first open without a failed send goes straight to requestStrategy instead of resending.
        rules = DailyTimeRuleDbHelper.getInstance().getRules(userId, account);
        Logger2.debug(TAG, "initData -> mStrategyLoad:" + localStrategyState + " ,mStrategyLoad:" + remoteStrategyState);
    }

    /**
     * 检查规则是否改变
     *
     * @param newRules 新的规则
     * @return 是否改变
     */
    private boolean isRulesChanged(List<DailyTimeRule> newRules) {
        // A null baseline or a different size counts as changed. With equal sizes, each new rule
        // must be found in the baseline by equals, so order does not matter. Example: baseline [A,
        // B] with new [B, A] gives false; new [A, C] gives true; new [A, A] gives false because
        // both entries are found.
        if ((rules != null) && (rules.size() == newRules.size())) {
            for (DailyTimeRule rule : newRules) {
                if (!rules.contains(rule)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 生成策略
     */
    private void generateStrategy() {
        List<DailyTimeRule> newRules = DailyTimeRuleDbHelper.getInstance().getRules(userId, account);
        // The send is skipped only when the last send did not fail and the stored rules match the
        // baseline. For example, state -1 or 0 with identical rules goes straight to the query.
        if ((localStrategyState != 1) && !isRulesChanged(newRules)) {
            Logger2.debug(TAG, "generateStrategy -> no change : " + localStrategyState);
            requestStrategy();
            return;
        }
        // The baseline is replaced before the send, so the next resume in this activity compares
        // against these rules whatever the send's result.
        ContractUtils.setModifiedConfig(account, true);
        this.rules = newRules;
        AvailableDurationsInfo info = new AvailableDurationsInfo();
        info.initStrategyHead(account, userId, deviceId);
        List<AvailableDurationsInfo.Duration> durations = new ArrayList<>();
        // One Duration is added per rule, in the order the database returned them. A changed but
        // empty rule list sends an empty durations list.
        for (DailyTimeRule rule : newRules) {
            durations.add(new AvailableDurationsInfo.Duration(rule));
        }
        info.setDurations(durations);
        AvailableDurationsPdu pdu = new AvailableDurationsPdu();
        pdu.setAvailableDurations(info);
        Logger2.debug(TAG, "generateStrategy -> " + pdu);
        // The same trace id is logged and passed with the send, so this log line can be matched to
        // the request.
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(account, pdu, strategyGenerateCallback, true, traceId);
    }

    private void openAddRule() {
        // The extra keys isModify, mRule and isFromGuide must match the ones
        // RuleTimeDetailActivity reads; isModify false makes it open the add fragment.
        Intent intent = new Intent(RuleTimeActivity.this, RuleTimeDetailActivity.class);
        // New rules start from the workday template, labelled with the day-type text and given a
        // total time of 120.
        DailyTimeRule rule = DailyTimeRule.createWorkday();
        rule.setRuleName(ControlItemUtils.getDayTypeLabel(this));
        rule.setTotalTime(120);
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", rule);
        intent.putExtra("isFromGuide", false);
        startActivity(intent);
        ReporterUtils.reportEvent(this, 800001198);
    }

    /**
     * 刷新规则
     */
    private void refreshRules() {
        // Marks a refresh in progress. The database read runs on the thread pool, and the drawing
        // step below clears the flag on the UI thread.
        loading = true;
        // 获取数据库数据
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<List<DailyTimeRule>>() {
            @Override
            public List<DailyTimeRule> run() {
                return DailyTimeRuleDbHelper.getInstance().getRules(userId, account);
            }
        }, new ThreadPoolManager.ResultCallback<List<DailyTimeRule>>() {
            @Override
            public void onResult(final List<DailyTimeRule> rules) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result still goes to the adapter but hides the list. The
                        // add button is then updated from the adapter's count.
                        adapter.setRules(rules);
                        loading = false;
                        // 没有可用时长规则
                        if (rules == null || rules.isEmpty()) {
                            hideRuleList();
                        } else {
                            showRuleList();
                        }
                        updateAddButton();
                    }
                });
            }
        });
    }

    /**
     * 更新添加按钮状态
     */
    private void updateAddButton() {
        // While loading, the button stays visible but disabled. Afterwards it is enabled and shown
        // only below 7 rules: with 6 rules it is visible, with 7 it is gone.
        if (loading) {
            addButton.setEnabled(false);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setEnabled(true);
            if (adapter.getItemCount() < 7) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏规则列表
     */
    private void hideRuleList() {
        ruleList.setVisibility(View.GONE);
    }

    /**
     * 显示规则列表
     */
    private void showRuleList() {
        ruleList.setVisibility(View.VISIBLE);
    }

    /**
     * 请求策略
     */
    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + remoteStrategyState);
        // Only a cached remote state of 0 skips the cloud. Any other value, including the initial
        // -1, sends a query and lets strategyQueryCallback redraw.
        if (remoteStrategyState == 0) {
            refreshRules();
        } else {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance()
                    .queryStrategy(account, "availableDuration", traceId, strategyQueryCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Local changes are sent before the observer is registered, so saving a rule on return does
        // not depend on the observer; the query runs once the send has answered, or at once when
        // nothing is sent.
        generateStrategy();
        // Registered with notifyForDescendants false, so only notifications for
        // TimeRuleTable.CONTENT_URI itself trigger onChange.
        getContentResolver().registerContentObserver(TimeRuleTable.CONTENT_URI, false, ruleObserver);
    }

}
