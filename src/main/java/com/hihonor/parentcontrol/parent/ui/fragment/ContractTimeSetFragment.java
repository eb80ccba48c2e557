/*
 * A guide step that lets a parent set daily usage-time rules for the account last selected in
 * preferences. Each resume either reads rules straight from DailyTimeRuleDbHelper, when
 * StrategyRequestClient's cached state for "availableDuration" is 0, or first queries that
 * strategy and applies the first matching result through StrategyLoadHelper. Both paths end in
 * loadRules, which reads the rules on ThreadPoolManager and then, on the UI thread, fills the
 * adapter or inserts a workday and a weekend default when none exist. Both buttons record the
 * contract-time flag and move the hosting ContractGuideActivity to step 0. The left button also
 * replaces the stored rules with the defaults first.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.activity.ContractGuideActivity;
import com.hihonor.parentcontrol.parent.ui.adapter.RuleTimeAdapter;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class ContractTimeSetFragment extends Fragment {
    private static final String TAG = "ContractTimeSetFragment";

    /**
     * Position 0 becomes the rule name, position 2 is parsed to an int, and position 1 is the
     * comma-separated day list, in the order restoreDefaultRule passes them to DailyTimeRule; days
     * 1 to 5 here and 6 and 7 in WEEKEND_RULE.
     */
    private static final String[] WORKDAY_RULE = {
            "workday", "1,2,3,4,5", "120", ""
    };

    private static final String[] WEEKEND_RULE = {
            "weekend", "6,7", "120", ""
    };

    private HwImageView guideIcon = null;

    private HwTextView titleText = null;

    private HwButton leftButton = null;

    private HwButton rightButton = null;

    private HwRecyclerView ruleList = null;

    private RuleTimeAdapter ruleAdapter = null;

    private String accountName = null;

    private String userId = null;

    // 0 means the strategy has already been loaded
    private int strategyState = -1;

    /**
     * Read from BindAccountDbHelper.supportsRestReminder; it decides whether both buttons navigate
     * with navigateStepWithPreparation or with plain navigateStep.
     */
    private boolean accountBound;

    /**
     * Every callback path ends in loadRules, so the list appears whether the query returns
     * strategies, returns null or reports an error.
     */
    private StrategyCallback strategyCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> infos, String command) {
            if (infos == null) {
                Logger2.debug(TAG, "onResponse -> null info");
                loadRules();
                return;
            }
            // A new helper is built per response with the userId and accountName current at that
            // moment.
            StrategyLoadHelper helper = new StrategyLoadHelper(userId, accountName,
                    getActivity());
            // Only the first strategy of type "availableDuration" is applied; the break skips any
            // later ones.
            for (StrategyInfo info : infos) {
                if ("availableDuration".equals(info.getStrategyType())) {
                    helper.applyStrategy(info);
                    break;
                }
            }
            // Local rules are read again after the apply step, so the list shows what the store
            // holds.
            loadRules();
        }

        @Override
        public void onStrategyCount(int errorCode, String command) {
            Logger2.warn(TAG, "requestStrategy -> error:" + errorCode);
            loadRules();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.step_left:
                    // Runs before the instanceof check, so the stored rules are reset to the
                    // defaults even if the host is not the guide activity.
                    markNotSet();
                    if (getActivity() instanceof ContractGuideActivity) {
                        CommonUtils.setContractTimeFlag(getActivity(),
                                accountName, false);
                        if (accountBound) {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStepWithPreparation(0, false, true, false);
                        } else {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStep(0, false, true, false);
                        }
                    }
                    break;
                case R.id.step_right:
                    // Unlike the left button, the flag is set here before the host is checked, so
                    // it is written even when navigation does not happen.
                    CommonUtils.setContractTimeFlag(getActivity(), accountName,
                            true);
                    if (getActivity() instanceof ContractGuideActivity) {
                        if (accountBound) {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStepWithPreparation(0, false, true, false);
                        } else {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStep(0, false, true, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called once from onViewCreated, so accountName, userId and strategyState are all set before
     * the first onResume reaches requestStrategy; userId stays null when no account info is
     * available.
     */
    private void initAccountInfo() {
        accountName = SharedPreferencesUtils.getStringValue(getActivity(),
                "my_last_selected_account");
        accountBound = BindAccountDbHelper.getInstance().supportsRestReminder(accountName);
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
        strategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(
                accountName, "availableDuration");
    }

    private void initRuleList() {
        // The list is looked up in the activity's view tree, not in this fragment's inflated view.
        ruleList = getActivity().findViewById(R.id.gd_rule_list);
        ruleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ruleAdapter = new RuleTimeAdapter();
        ruleAdapter.setFromGuide(true);
        ruleList.setAdapter(ruleAdapter);
    }

    /**
     * The database read runs off the main thread, and the result is moved back with runOnUiThread
     * before any view is touched. If the fragment is detached, getActivity returns null and the
     * result is dropped. Example: an empty list first clears the adapter, then restoreAndShow
     * inserts the two defaults and sets the adapter again.
     */
    private void loadRules() {
        ThreadPoolManager.getInstance().submitTask(
                new ThreadPoolManager.Job<List<DailyTimeRule>>() {
                    @Override
                    public List<DailyTimeRule> run() {
                        return DailyTimeRuleDbHelper.getInstance().getRules(userId,
                                accountName);
                    }
                }, new ThreadPoolManager.ResultCallback<List<DailyTimeRule>>() {
                    @Override
                    public void onResult(final List<DailyTimeRule> rules) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is given the result as is, even null or empty,
                                // before the fallback decides whether defaults are needed.
                                ruleAdapter.setRules(rules);
                                if (rules == null || rules.isEmpty()) {
                                    restoreAndShow();
                                } else {
                                    showRuleList();
                                }
                            }
                        });
                    }
                });
    }

    private void markNotSet() {
        Logger2.debug(TAG, "notSet");
        // Deletion is keyed by accountName alone, while the defaults that follow are inserted
        // under both userId and accountName.
        DailyTimeRuleDbHelper.getInstance().deleteByStudentId(accountName);
        restoreDefaultRule();
    }

    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:"
                + strategyState);
        if (strategyState == 0) {
            loadRules();
        } else {
            String traceId = TraceIdGenerator.generateTraceId();
            Logger2.info(TAG,
                    "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().queryStrategy(accountName,
                    "availableDuration", traceId, strategyCallback);
        }
    }

    /**
     * Example: the workday entry becomes DailyTimeRule("workday", 120, "1,2,3,4,5") and the
     * weekend entry DailyTimeRule("weekend", 120, "6,7"). Both are inserted and then read back, so
     * the adapter shows the stored rows rather than these two objects.
     */
    private void restoreDefaultRule() {
        Logger2.debug(TAG, "restoreDefaultRule");
        DailyTimeRule workdayRule = new DailyTimeRule(WORKDAY_RULE[0],
                Integer.parseInt(WORKDAY_RULE[2]), WORKDAY_RULE[1]);
        DailyTimeRule weekendRule = new DailyTimeRule(WEEKEND_RULE[0],
                Integer.parseInt(WEEKEND_RULE[2]), WEEKEND_RULE[1]);

        DailyTimeRuleDbHelper helper = DailyTimeRuleDbHelper.getInstance();
        helper.insertRule(workdayRule, userId, accountName);
        helper.insertRule(weekendRule, userId, accountName);
        List<DailyTimeRule> timeRules = helper.getRules(userId, accountName);
        ruleAdapter.setRules(timeRules);
    }

    private void restoreAndShow() {
        restoreDefaultRule();
        showRuleList();
    }

    private void showRuleList() {
        // Only ever makes the list visible; nothing in this class hides it again.
        ruleList.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no inflater the fragment returns no view, and onViewCreated is not reached.
        if (inflater == null) {
            return null;
        }

        return inflater.inflate(R.layout.guide_step2, container, false);
    }

    /**
     * The icon, title and left button live in the activity and are shared with the other guide
     * steps, so each resume sets them back to this step's content before the strategy request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (guideIcon != null) {
            guideIcon.setBackground(getActivity()
                    .getDrawable(R.drawable.ic_length_of_use));
        }
        if (titleText != null) {
            titleText.setText(R.string.main_setting_time_title);
        }
        if (leftButton != null) {
            leftButton.setText(R.string.not_set_temp);
        }
        // Runs on every resume, so coming back to this step queries or reloads again using the
        // strategyState read in onViewCreated.
        requestStrategy();
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and step buttons are found through the activity. Setting this fragment's
        // listener replaces whatever listener another guide step attached to the same buttons.
        guideIcon = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        guideIcon.setBackground(getActivity()
                .getDrawable(R.drawable.ic_length_of_use));
        titleText.setText(R.string.main_setting_time_title);

        leftButton = getActivity().findViewById(R.id.step_left);
        rightButton = getActivity().findViewById(R.id.step_right);
        rightButton.setText(R.string.btn_confirm);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        initRuleList();
        // Must stay after initRuleList and before onResume: loadRules needs ruleAdapter, and
        // requestStrategy needs the account fields this fills.
        initAccountInfo();
    }
}
