/*
 * Shows the selected child's location alert rules as rows with on/off switches, and sends rule
 * changes to the cloud as a "locationAlert" strategy. On activity creation it reads the account
 * ids and the cached local and remote strategy states, then reloads rules from the local database
 * and renders them. On each resume, generateStrategy compares the database rules with the shown
 * list. It sends a new strategy when they differ or the local state is 1; otherwise it goes
 * straight to requestStrategy. The send's callback records state 0 or 1 and calls requestStrategy,
 * which either reloads locally or queries the cloud before reloading.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.datastructure.LocationAlertStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.LocationAlertRulePdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.ui.activity.MainActivity;
import com.hihonor.parentcontrol.parent.ui.activity.RemotePositioningActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SettingsRuleActivity;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * class for display alert rule
 *
 */
public class AlertRuleDisplayFragment extends Fragment {

    private static final String TAG = "AlertRuleDplayFragment";

    /**
     * Rules currently shown, replaced by setRules and generateStrategy. isRuleListChanged compares
     * database rules against it, and itemClickListener indexes it by row position, so its order
     * must match the rows in listContainer.
     */
    private List<AlertRule> alertRules = new ArrayList<>();

    /**
     * Stays null until initListView runs; renderAlertRules inflates rows but adds none while it is
     * null.
     */
    private LinearLayout listContainer;

    private String accountUserId;

    private String userName;

    /**
     * Starts empty; loadAccountInfo overwrites it from shared preferences, and setUserId sets it
     * when given a non-empty value.
     */
    private String selectedUserId = "";

    private String deviceId;

    /**
     * Read once in loadAccountInfo and not refreshed by generateCallback; the value 1, which
     * generateCallback stores on failure, forces generateStrategy to resend even when no rule
     * changed.
     */
    private int localStrategyStatus;

    /**
     * Value 0 makes requestStrategy reload from the database instead of querying the cloud.
     */
    private int remoteStrategyStatus;

    /**
     * Receives the cloud query's answer; a null list or an error still ends in reloadRules, so the
     * rows always fall back to the database.
     */
    private StrategyCallback strategyCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> infoList, String userId) {
            if (infoList == null) {
                Logger2.debug(TAG, "onResponse -> null info");
                reloadRules();
                return;
            }

            StrategyLoadHelper helper = new StrategyLoadHelper(
                    accountUserId, selectedUserId, AlertRuleDisplayFragment.this.getContext());

            // Only the first "locationAlert" entry is applied and the rest are skipped;
            // reloadRules runs whether or not one is found.
            for (StrategyInfo info : infoList) {
                if ("locationAlert".equals(info.getStrategyType())) {
                    helper.applyStrategy(info);
                    break;
                }
            }
            reloadRules();
        }

        // Used here as the failure path: it logs the error code and shows the database rows.
        @Override
        public void onStrategyCount(int errorCode, String userId) {
            Logger2.warn(TAG, "requestStrategy -> error:" + errorCode);
            reloadRules();
        }
    };

    /**
     * Result of sendStrategy: code 0 stores state 0 for this account, child and device; any other
     * code stores 1. The boolean returned mirrors that outcome.
     */
    private IntPredicate generateCallback = new IntPredicate() {
        @Override
        public boolean matches(int resultCode) {
            // Queries the cloud only now that the send has answered, so the answer holds what was sent.
            requestStrategy();
            if (resultCode == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(
                        accountUserId,
                        selectedUserId,
                        deviceId,
                        "locationAlert",
                        0));
                return true;
            } else {
                Logger2.debug(TAG, "generate strategy fail");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(
                        accountUserId,
                        selectedUserId,
                        deviceId,
                        "locationAlert",
                        1));
                return false;
            }
        }
    };

    /**
     * One listener is shared by all rows. ruleId persists between clicks, so if no row matches,
     * the previous click's id (or -1 on the first click) is sent.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        private int ruleId = -1;

        @Override
        public void onClick(View view) {
            if (view == null) {
                Logger2.warn(TAG, "onClick -> v == null");
                return;
            }
            // Rows come from the same layout and share a root id, and findViewById checks the view
            // itself first. Only the clicked row's root therefore equals view, and its index i
            // maps to alertRules.get(i).
            int count = listContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = listContainer.getChildAt(i).findViewById(view.getId());
                if (view != child) {
                    continue;
                }
                ruleId = alertRules.get(i).getId();
                break;
            }
            Intent intent = new Intent(getActivity(), SettingsRuleActivity.class);
            intent.putExtra("alarmRuleId", ruleId);
            intent.putExtra("userName", userName);
            intent.putExtra("userId", selectedUserId);
            startActivity(intent);
        }
    };

    private void bindItemClick(View item) {
        item.setOnClickListener(itemClickListener);
    }

    /**
     * Rebuilds every row from alertRules on the UI thread; it does nothing while detached from an
     * activity.
     */
    private void renderAlertRules() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (listContainer != null) {
                listContainer.removeAllViews();
            }
            // Rows are added in alertRules order, which the index lookup in itemClickListener
            // depends on.
            for (AlertRule rule : alertRules) {
                View view = View.inflate(getActivity(), R.layout.alert_place_list_item, null);
                bindRuleView(view, rule);
                if (listContainer != null) {
                    listContainer.addView(view);
                }
                bindItemClick(view);
            }
        });
    }

    /**
     * Example: the list shows two rules, the database holds the same two, and the local state is
     * 0. Nothing is sent and only requestStrategy runs. After a switch toggle, the database copy
     * differs and a send follows.
     */
    private void generateStrategy() {
        List<AlertRule> rules = AlertRuleDbHelper.getInstance()
                .getRulesByUserId(getContext(), selectedUserId);
        if (localStrategyStatus != 1 && !isRuleListChanged(rules)) {
            Logger2.debug(TAG, "generateStrategy -> no change : " + localStrategyStatus);
            requestStrategy();
            return;
        }
        // Updated before the send, so a second call before the answer sees no change unless the
        // local state is 1.
        alertRules = rules;
        LocationAlertStrategyInfo info = new LocationAlertStrategyInfo();
        info.setAlertRuleList(rules);
        LocationAlertRulePdu pdu = new LocationAlertRulePdu();
        pdu.setLocationAlertStrategyInfo(info);
        Logger2.debug(TAG, "generateStrategy -> " + pdu);
        // The trace id goes with the request and into the log so the two can be matched.
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance()
                .sendStrategy(selectedUserId, pdu, generateCallback, true, traceId);
    }

    /**
     * If no account info is available, accountUserId and deviceId keep their previous values, null
     * the first time.
     */
    private void loadAccountInfo() {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            accountUserId = accountInfo.getUserId();
            deviceId = accountInfo.getDeviceId();
        }
        // This replaces any id given earlier through setUserId.
        selectedUserId = SharedPreferencesUtils
                .getStringValue(getContext(), "my_last_selected_account");
        localStrategyStatus = StrategyStateDbHelper.getInstance()
                .getStrategyResult(accountUserId, selectedUserId, "locationAlert");
        remoteStrategyStatus = StrategyRequestClient.getInstance()
                .getStrategyLoadCache(selectedUserId, "locationAlert");
        reloadRules();
    }

    private void initListView() {
        listContainer = (LinearLayout) getActivity().findViewById(R.id.alert_rule_list);
        renderAlertRules();
    }

    /**
     * Returns true when the shown list is null or the sizes differ. With equal sizes it only
     * checks, through AlertRule equality, that each database rule appears in the shown list. Shown
     * [A, C] against database [A, B] is a change; shown [A, B] against database [A, A] counts as
     * unchanged.
     */
    private boolean isRuleListChanged(List<AlertRule> rules) {
        if (alertRules == null || alertRules.size() != rules.size()) {
            return true;
        }
        boolean contains = true;
        for (AlertRule rule : rules) {
            if (alertRules.contains(rule)) {
                continue;
            }
            contains = false;
        }
        return !contains;
    }

    private void reloadRules() {
        ArrayList<AlertRule> rules = new ArrayList<>();
        List<AlertRule> list = AlertRuleDbHelper.getInstance().getRulesByUserId(getActivity(),
                selectedUserId);
        // Any other list type, including null, leaves the empty list, so no rows are shown.
        if (list instanceof ArrayList) {
            rules = (ArrayList<AlertRule>) list;
        }
        // setRules touches the host's views, and strategy callbacks come on a pool thread.
        ArrayList<AlertRule> shown = rules;
        FragmentActivity activity = getActivity();
        // When detached, setRules only logs because there is no host, and renderAlertRules then
        // returns early.
        if (activity == null) {
            setRules(shown);
        } else {
            activity.runOnUiThread(() -> setRules(shown));
        }
        // Off the UI thread both tasks are posted in this order; on it, runOnUiThread runs
        // setRules at once. Either way, rendering sees the new list.
        renderAlertRules();
    }

    /**
     *get instance
     *
     */
    public static AlertRuleDisplayFragment newInstance() {
        return new AlertRuleDisplayFragment();
    }

    /**
     * Both branches end in reloadRules: directly when the remote state is 0, or through
     * strategyCallback after the query.
     */
    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + remoteStrategyStatus);
        if (remoteStrategyStatus == 0) {
            reloadRules();
        } else {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance()
                    .queryStrategy(selectedUserId, "locationAlert",
                            traceId, strategyCallback);
        }
    }

    public static void updateAlarm(final Context context, final String ownerId, int id,
                                   final String remoteMac) {
        if (context == null) {
            Logger2.error(TAG, "updateAlarm -> get null context");
        }
    }

    /**
     * The listener is attached after setChecked, so showing the stored state does not trigger a
     * save or a send.
     */
    private void bindRuleView(View view, AlertRule rule) {
        HwTextView nameText = view.findViewById(R.id.title);
        nameText.setText(rule.getPlaceName());
        HwTextView addressText = view.findViewById(R.id.summary);
        addressText.setText(rule.getPlaceAddress());
        HwSwitch switchView = view.findViewById(R.id.alert_control_switch);
        switchView.setChecked(rule.getAlertSwitch() == 1);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is saved, then the old one is restored on the shown rule object.
                // That leaves alertRules differing from the database, so generateStrategy can see
                // the toggle as long as AlertRule equality covers the switch. Example: switch 0
                // toggled on stores 1 and memory returns to 0.
                int status = rule.getAlertSwitch();
                rule.setAlertSwitch(isChecked ? 1 : 0);
                AlertRuleDbHelper.getInstance().setRule(getContext(), rule);
                ReporterUtils.reportKeyValue(800001167, "flag",
                        String.valueOf(isChecked));
                rule.setAlertSwitch(status);
                generateStrategy();
            }
        });
    }

    /**
     * loadAccountInfo must come first to set selectedUserId. Its render adds no rows because the
     * container is still null, and initListView then finds the container in the host activity and
     * renders again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAccountInfo();
        initListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView ->> begin. savedInstanceState : " + savedInstanceState);
        // Falls back to the host activity's inflater.
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        return inflater.inflate(R.layout.fragment_alert_rule_display, container, false);
    }

    /**
     * Runs on every resume, so database changes made while away, such as in SettingsRuleActivity,
     * are compared and sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        generateStrategy();
    }

    /**
     * refresh the UI of rule list
     *
     */
    public void refresh() {
        // Does nothing until initListView has found the container.
        if (listContainer != null) {
            loadAccountInfo();
            listContainer.removeAllViews();
            renderAlertRules();
        }
    }

    /**
     * set the rule list and update the buttons of the hosting activity
     *
     */
    public void setRules(ArrayList<AlertRule> rules) {
        // Example: 0 rules enables map or position picking and disables the reminder button; 1
        // rule disables both; 2 or more enables only the reminder button.
        alertRules = rules;
        FragmentActivity activity = getActivity();
        if (activity instanceof RemotePositioningActivity) {
            ((RemotePositioningActivity) activity)
                    .setReminderButtonStatus(alertRules.size() >= 2);
            ((RemotePositioningActivity) activity).setPositionClickable(alertRules.size() == 0);
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).setReminderButtonStatus(alertRules.size() >= 2);
            ((MainActivity) activity).setMapEnabled(alertRules.size() == 0);
        } else {
            Logger2.warn(TAG, "setRule -> error activity");
        }
    }

    /**
     * set the selected user id, empty values are ignored
     *
     */
    public void setUserId(String userId) {
        // A value set here lasts only until the next loadAccountInfo, which reads the stored
        // selection again.
        if (!TextUtils.isEmpty(userId)) {
            selectedUserId = userId;
        }
    }
}
