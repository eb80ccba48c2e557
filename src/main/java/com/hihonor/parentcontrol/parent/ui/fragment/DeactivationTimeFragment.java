/*
 * A guide step that sets deactivation (sleep) time rules for the account last selected in
 * preferences. Each resume reads that account's rules through DeactivationTimeProviderHelper on
 * ThreadPoolManager, then continues on the UI thread. With no rules it stores
 * DeactivationTimeRule.createWeekdayRule and initialises the bedtime table. Otherwise it creates a
 * bedtime row through BedtimeProviderHelper if none exists, or updates the existing row's
 * statuses. Both buttons record the deactivate-time flag and move the hosting
 * ContractGuideActivity to step 3; the left button also deletes the stored rules. The header icon,
 * title and buttons belong to the activity and are shared with the other guide steps, so each
 * resume sets them again.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.activity.ContractGuideActivity;
import com.hihonor.parentcontrol.parent.ui.adapter.GuideDeactivationTimeAdapter;
import com.hihonor.parentcontrol.parent.ui.view.decoration.ListDividerDecoration;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class DeactivationTimeFragment extends Fragment {
    private HwImageView guideIcon = null;

    private HwTextView titleText = null;

    private HwButton leftButton = null;

    private HwButton rightButton = null;

    private HwRecyclerView ruleList = null;

    private GuideDeactivationTimeAdapter ruleAdapter = null;

    /**
     * Set to checked in onViewCreated; no listener is attached to it here.
     */
    private HwSwitch sleepSwitch = null;

    private String accountName = null;

    private String userId = null;

    /**
     * Chooses between navigateStepWithPreparation and navigateStep in both button branches.
     */
    private boolean accountBound;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.step_left:
                    // 如果设置了休眠时间，则清除设置
                    CommonUtils.setContractDeactivateTimeFlag(getActivity(),
                            accountName, false);
                    // Runs after the flag is cleared and before navigation, whether or not the
                    // host is the guide activity.
                    resetRule();
                    if (getActivity() instanceof ContractGuideActivity) {
                        if (accountBound) {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStepWithPreparation(3, false, true,
                                            false);
                        } else {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStep(3, false, true, false);
                        }
                    }
                    break;
                case R.id.step_right:
                    // The flag is written before the host check, so it is stored even when
                    // navigation does not happen.
                    CommonUtils.setContractDeactivateTimeFlag(getActivity(),
                            accountName, true);
                    if (getActivity() instanceof ContractGuideActivity) {
                        if (accountBound) {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStepWithPreparation(3, false, true,
                                            false);
                        } else {
                            ((ContractGuideActivity) getActivity())
                                    .navigateStep(3, false, true, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes by both userId and accountName and inserts nothing. The store stays empty until the
     * next loadRules, which then writes the default weekday rule.
     */
    private void resetRule() {
        DeactivationTimeProviderHelper.getInstance()
                .deleteRuleByUid(getActivity(), userId, accountName);
    }

    /**
     * Only called from onViewCreated, which runs before onResume, so loadRules always sees these
     * values; userId stays null without account info.
     */
    private void initAccountInfo() {
        accountName = SharedPreferencesUtils.getStringValue(getActivity(),
                "my_last_selected_account");
        accountBound = BindAccountDbHelper.getInstance().supportsRestReminder(accountName);
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
    }

    /**
     * The provider read runs on ThreadPoolManager, and its result is passed to the UI thread with
     * runOnUiThread. A null activity in the callback means the fragment is detached, and the
     * result is dropped.
     */
    private void loadRules() {
        ThreadPoolManager.getInstance().submitTask(
                new ThreadPoolManager.Job<List<DeactivationTimeRule>>() {
                    @Override
                    public List<DeactivationTimeRule> run() {
                        return DeactivationTimeProviderHelper.getInstance().getRules(getActivity(),
                                userId, accountName);
                    }
                }, new ThreadPoolManager.ResultCallback<List<DeactivationTimeRule>>() {
                    @Override
                    public void onResult(final List<DeactivationTimeRule> rules) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter gets the raw result first; for null or empty
                                // results, createDefaultRule replaces it with the freshly stored
                                // default.
                                ruleAdapter.setData(rules);
                                if (rules == null || rules.isEmpty()) {
                                    createDefaultRule();
                                } else {
                                    // With rules present, a missing bedtime row (query returns
                                    // null) is created with initBedtimeTable; an existing one gets
                                    // its app-limit status set to 1 and its saturation status set
                                    // to 0.
                                    BedtimeProviderHelper bedtimeProviderHelper = BedtimeProviderHelper.getInstance();
                                    if (bedtimeProviderHelper.
                                            queryBedTimeRule(getActivity(), userId, accountName) == null) {
                                        bedtimeProviderHelper.initBedtimeTable(getActivity(), userId, accountName);
                                    } else {
                                        bedtimeProviderHelper.updateApplimitStatus(getActivity(), userId,
                                                accountName, 1);
                                        bedtimeProviderHelper.updateSaturationStatus(getActivity(), userId,
                                                accountName, 0);
                                    }
                                    showRuleList();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the UI thread from loadRules. It inserts the weekday rule, initialises the bedtime
     * table, then reads the rules back so the adapter shows the stored rows.
     */
    private void createDefaultRule() {
        // 使用默认规则
        DeactivationTimeRule timeRule =
                DeactivationTimeRule.createWeekdayRule();

        DeactivationTimeProviderHelper helper =
                DeactivationTimeProviderHelper.getInstance();
        helper.insertRule(getActivity(),
                userId, accountName, timeRule);
        BedtimeProviderHelper.getInstance().initBedtimeTable(getActivity(), userId, accountName);
        List<DeactivationTimeRule> rules =
                helper.getRules(getActivity(),
                        userId, accountName);

        // Null checks keep this from failing if it is reached before onViewCreated has built the
        // adapter.
        if (ruleAdapter != null) {
            ruleAdapter.setData(rules);
        }
        showRuleList();
    }

    private void showRuleList() {
        // The list is only ever made visible here; nothing hides it again.
        if (ruleList != null) {
            ruleList.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A null inflater yields no view, so the rest of the setup never runs.
        if (inflater == null) {
            return null;
        }

        return inflater.inflate(R.layout.guide_step3, container, false);
    }

    /**
     * Each resume puts back this step's header icon, title and left-button text, which other steps
     * change, and then reloads the rules.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (guideIcon != null) {
            guideIcon.setBackground(getActivity().getDrawable(R.drawable.ic_sleep_time));
        }
        if (titleText != null) {
            titleText.setText(R.string.new_deactivation_time_title);
        }
        if (leftButton != null) {
            leftButton.setText(R.string.not_set_temp);
        }
        loadRules();
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        // Without a view there is nothing to bind, so all setup is skipped and the fields stay
        // null.
        if (view == null) {
            return;
        }

        super.onViewCreated(view, savedInstanceState);
        guideIcon = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        leftButton = getActivity().findViewById(R.id.step_left);
        rightButton = getActivity().findViewById(R.id.step_right);
        rightButton.setText(R.string.btn_confirm);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        guideIcon.setBackground(getActivity().getDrawable(R.drawable.ic_sleep_time));
        titleText.setText(R.string.new_deactivation_time_title);
        // The switch comes from this fragment's own view, while the list and the header come from
        // the activity's view tree.
        sleepSwitch = view.findViewById(R.id.switch_sleep);
        sleepSwitch.setChecked(true);
        ruleList = getActivity().findViewById(R.id.rv_list);
        ruleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ruleList.addItemDecoration(new ListDividerDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        ruleAdapter = new GuideDeactivationTimeAdapter();
        ruleAdapter.setFromGuide(true);
        ruleList.setAdapter(ruleAdapter);

        // Must run before onResume's loadRules so that userId and accountName are set for the
        // provider queries.
        initAccountInfo();
    }
}
