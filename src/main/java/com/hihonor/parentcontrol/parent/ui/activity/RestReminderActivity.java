/*
 * Shows and edits the rest reminder settings for the selected account. These are a main on/off
 * switch, a single-use time and an interval rest time (each picked from four minute options), and
 * a five-minute delay switch. The settings live in the RestReminderManager singleton. Each user
 * change is written there, then generateStrategy builds a RestReminderPdu on a pool job and sends
 * it only when isStrategyChanged reports a difference. On each resume the current settings are
 * sent first. The screen is then either redrawn from local state or refreshed by a server query,
 * whose restReminder strategy is applied through StrategyLoadHelper before the redraw.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.RestReminderInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.RestReminderPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * rest Reminder Activity
 */
public class RestReminderActivity extends StrategyActivity implements View.OnClickListener {
    private static final String TAG = "RestReminderActivity";

    /**
     * These view handles stay null until showLoading assigns them, and every method below that
     * touches a widget depends on that having happened.
     */
    private View restTimeSettingView;
    private View singleUseTimeView;
    private View intervalRestTimeView;
    private HwTextView singleUseTimeValue;
    private HwTextView intervalRestTimeValue;
    private View fiveMinutesDelayView;
    private HwSwitch fiveMinutesDelaySwitch;
    /**
     * These labels are built by initTimeOptions, four each, in the same order as
     * singleUseTimeValues and intervalRestTimeValues. A stored index from RestReminderManager
     * picks an entry directly, so indexes must stay in 0..3.
     */
    private String[] singleUseTimeOptions;
    private String[] intervalRestTimeOptions;
    private HwTextView titleText;
    private HwSwitch restReminderSwitch;
    private String accountName;
    private String userId;
    /**
     * Holds the selection while a dialog is open. It is set from the manager when the dialog
     * opens, updated on each tap, and written back to the manager only on confirm.
     */
    private int singleUseTimeIndex;
    private int intervalRestTimeIndex;
    /**
     * Minute values per option index: index 2 of single use is 45 minutes and index 1 of interval
     * rest is 10 minutes. The manager stores the index, not the minutes.
     */
    private int[] singleUseTimeValues = { 20, 30, 45, 60 };
    private int[] intervalRestTimeValues = { 5, 10, 15, 20 };
    /**
     * Stays -1 until initData reads the stored strategy result. mManagerStrategyState holds the
     * cached load result that requestStrategy checks.
     */
    private int mStrategyState = -1;
    private int mManagerStrategyState = -1;

    /**
     * Passed to sendStrategy as the test on its return code: only 0 counts as success, and any
     * other code is logged as a failure.
     */
    private final IntPredicate mGenerateSuccessPredicate = retCode -> {
        Logger2.debug(TAG, "generate strategy retCode : " + retCode);
        if (retCode == 0) {
            Logger2.debug(TAG, "generate strategy success");
            return true;
        }
        Logger2.debug(TAG, "generate strategy failed");
        return false;
    };
    /**
     * Receives the server query started by requestStrategy. Every path ends in refreshCurrentView,
     * so the screen shows the RestReminderManager state even when the query fails or returns
     * nothing.
     */
    private StrategyCallback mQueryCallback = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> info, String traceId) {
            if (info == null) {
                Logger2.warn(TAG, "onResponse -> null info");
                refreshCurrentView();
                return;
            }
            // Only the first entry of type restReminder is applied and the break skips any later
            // one. If no entry matches, nothing is applied and only the redraw happens.
            StrategyLoadHelper manager = new StrategyLoadHelper(userId, accountName, RestReminderActivity.this);
            for (StrategyInfo strategyInfo : info) {
                if ("restReminder".equals(strategyInfo.getStrategyType())) {
                    manager.applyStrategy(strategyInfo);
                    Logger2.info(TAG, "getStrategy to applyStrategy success.");
                    break;
                }
            }
            refreshCurrentView();
        }

        @Override
        public void onStrategyCount(int resultCode, String traceId) {
            Logger2.warn(TAG, "requestStrategy -> error:" + resultCode);
            refreshCurrentView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportCode(800001363);
        // Loads the account name, user id and strategy states. showLoading calls initData again
        // after it has built the views.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the current local settings first, then lets the cached load state decide whether
        // the server is queried.
        generateStrategy();
        requestStrategy();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.warn(TAG, "onClick view is null.");
            return;
        }
        // Read from the manager rather than from the switch widget, so the dialogs open only while
        // the stored reminder setting is on. Taps on a dimmed row do nothing.
        boolean isSwitchStartChecked = RestReminderManager.getInstance().isRestReminderSwitchOn();
        switch (view.getId()) {
            case R.id.single_use_time_view:
                if (isSwitchStartChecked) {
                    showSingleUseTimeDialog();
                }
                break;
            case R.id.interval_rest_time_view:
                if (isSwitchStartChecked) {
                    showIntervalRestTimeDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setTheme(int resid) {
        // The requested resid is not passed on. A style comes from VersionCompat, and it is
        // applied only when it differs from sdkVersionCode.
        int styleFlag = VersionCompat.getFlagThree();
        if (styleFlag != VersionCompat.sdkVersionCode) {
            super.setTheme(styleFlag);
        }
    }
    @Override
    public void showLoading() {
        // All views are looked up before any init call, because setTimeSettingEnabled and the
        // listeners use fiveMinutesDelaySwitch and restTimeSettingView.
        setContentView(R.layout.activity_rest_reminder);
        setTitle(R.string.rest_reminder_title);
        View restReminderView = findViewById(R.id.rest_reminder_view);
        titleText = restReminderView.findViewById(R.id.tv_title);
        restReminderSwitch = restReminderView.findViewById(R.id.switch_button);
        restTimeSettingView = findViewById(R.id.rest_reminder_time_setting_view);
        singleUseTimeView = findViewById(R.id.single_use_time_view);
        intervalRestTimeView = findViewById(R.id.interval_rest_time_view);
        singleUseTimeValue = singleUseTimeView.findViewById(R.id.rate_content);
        intervalRestTimeValue = intervalRestTimeView.findViewById(R.id.rate_content);
        fiveMinutesDelayView = findViewById(R.id.five_minutes_delay_view);
        fiveMinutesDelaySwitch = fiveMinutesDelayView.findViewById(R.id.two_line_switch);
        initRestReminderView();
        // initTimeOptions must run before initTimeSettingViews, which indexes the option arrays
        // that it fills.
        initTimeOptions();
        initTimeSettingViews();
        initFiveMinutesDelayView();
        initData();
    }

    /**
     * Reads the last selected account name and the logged-in user id, then the stored result and
     * the cached load result for the restReminder strategy. userId stays unchanged when no account
     * info is available.
     */
    private void initData() {
        accountName = SharedPreferencesUtils.getStringValue(
                this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
            accountInfo.getDeviceId();
        }
        mStrategyState = StrategyStateDbHelper.getInstance().getStrategyResult(userId, accountName,
                "restReminder");
        mManagerStrategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(accountName, "restReminder");
        Logger2.debug(TAG, "initData -> mStrategyState:" + mStrategyState);
    }

    private void initFiveMinutesDelayView() {
        HwTextView titleView = fiveMinutesDelayView.findViewById(android.R.id.title);
        // The 5 is the format argument given to both the title string and the summary string.
        titleView.setText(getResources().getString(R.string.five_minutes_delay_title, 5));

        HwTextView summaryView = fiveMinutesDelayView.findViewById(android.R.id.summary);
        summaryView.setText(getResources().getString(R.string.five_minutes_delay_tips_text, 5));

        RestReminderManager restReminderManager = RestReminderManager.getInstance();
        boolean isFiveMinutesDelayMode = restReminderManager.isFiveMinutesDelay();
        fiveMinutesDelaySwitch.setChecked(isFiveMinutesDelayMode);
        // A change is stored and sent only while the reminder switch is on in the manager.
        // Otherwise the widget flips but nothing is saved, and the next refreshCurrentView resets
        // it from the manager.
        fiveMinutesDelaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
                if (restReminderManager.isRestReminderSwitchOn()) {
                    restReminderManager.setFiveMinutesDelay(isChecked);
                    Logger2.info(TAG, "initFiveMinutesDelayView onCheckedChanged: " + isChecked);
                    generateStrategy();
                    if (isChecked) {
                        ReporterUtils.reportCode(800001366);
                    } else {
                        ReporterUtils.reportCode(800001367);
                    }
                }
            }
        });
    }

    private void initTimeSettingViews() {
        HwTextView singleUseTimeTitle = singleUseTimeView.findViewById(android.R.id.title);
        HwTextView singleUseTimeSummary = singleUseTimeView.findViewById(android.R.id.summary);
        HwTextView intervalRestTimeTitle = intervalRestTimeView.findViewById(R.id.tv_title);
        singleUseTimeTitle.setText(R.string.single_use_time_title);
        singleUseTimeSummary.setText(R.string.single_use_time_tips_text);
        intervalRestTimeTitle.setText(R.string.interval_rest_time_title);

        RestReminderManager restReminderManager = RestReminderManager.getInstance();
        singleUseTimeIndex = restReminderManager.getSingleUseTimeIndex();
        intervalRestTimeIndex = restReminderManager.getIntervalUseTimeIndex();
        // Indexes come straight from the manager and are used as array positions, so they must be
        // within 0..3 for the four-entry option arrays.
        singleUseTimeValue.setText(singleUseTimeOptions[singleUseTimeIndex]);
        intervalRestTimeValue.setText(intervalRestTimeOptions[intervalRestTimeIndex]);
        singleUseTimeView.setOnClickListener(this);
        intervalRestTimeView.setOnClickListener(this);
    }

    private void initRestReminderView() {
        titleText.setText(R.string.rest_reminder_title);
        RestReminderManager restReminderManager = RestReminderManager.getInstance();
        // The initial state comes from the manager. setChecked runs before the listener is
        // attached, so this first set neither stores nor sends anything.
        final boolean isSwitchStartChecked = restReminderManager.isRestReminderSwitchOn();
        restReminderSwitch.setChecked(isSwitchStartChecked);
        setTimeSettingEnabled(isSwitchStartChecked);
        restReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
                if (isChecked) {
                    // Uses the same values as setTimeSettingEnabled: full opacity and a clickable
                    // delay switch when on, 0.38 opacity and a non-clickable delay switch when
                    // off.
                    restTimeSettingView.setAlpha(1.0f);
                    fiveMinutesDelaySwitch.setClickable(true);
                    ReporterUtils.reportCode(800001364);
                } else {
                    restTimeSettingView.setAlpha(0.38f);
                    fiveMinutesDelaySwitch.setClickable(false);
                    ReporterUtils.reportCode(800001365);
                }
                Logger2.info(TAG, "initRestReminderView onCheckedChanged: " + isChecked);
                // The new state is stored before generateStrategy, so fetchStrategy reads it into
                // the PDU.
                RestReminderManager.getInstance().setRestReminderSwitchStatus(isChecked);
                generateStrategy();
            }
        });
    }

    private void initTimeOptions() {
        singleUseTimeOptions = new String[4];
        intervalRestTimeOptions = new String[4];
        // The loop bound comes from singleUseTimeValues but indexes all four arrays, so each must
        // hold four entries. For value 45 the left_min plural is chosen by quantity 45 and
        // formatted with 45.
        for (int i = 0; i < singleUseTimeValues.length; i++) {
            singleUseTimeOptions[i] = getResources().getQuantityString(
                    R.plurals.left_min, singleUseTimeValues[i], singleUseTimeValues[i]);
            intervalRestTimeOptions[i] = getResources().getQuantityString(
                    R.plurals.left_min, intervalRestTimeValues[i], intervalRestTimeValues[i]);
        }
    }

    /**
     * Dims the time setting area and blocks the delay switch when disabled. The time rows still
     * receive clicks, and onClick ignores them by checking the manager.
     */
    private void setTimeSettingEnabled(boolean isEnable) {
        if (isEnable) {
            restTimeSettingView.setAlpha(1.0f);
            fiveMinutesDelaySwitch.setClickable(true);
        } else {
            restTimeSettingView.setAlpha(0.38f);
            fiveMinutesDelaySwitch.setClickable(false);
        }
    }

    private void refreshCurrentView() {
        // Posted to the UI thread, so it can be called from the query callback as well as from the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RestReminderManager restReminderManager = RestReminderManager.getInstance();
                boolean isCheckSwitch = restReminderManager.isRestReminderSwitchOn();
                int singleIndex = restReminderManager.getSingleUseTimeIndex();
                singleUseTimeValue.setText(singleUseTimeOptions[singleIndex]);
                int intervalIndex = restReminderManager.getIntervalUseTimeIndex();
                intervalRestTimeValue.setText(intervalRestTimeOptions[intervalIndex]);
                boolean isFiveDelay = restReminderManager.isFiveMinutesDelay();
                // When the value differs from the widget, setChecked fires the listener from
                // initRestReminderView, which stores the value again and calls generateStrategy.
                // The delay switch below behaves the same way through its own listener.
                restReminderSwitch.setChecked(isCheckSwitch);
                setTimeSettingEnabled(isCheckSwitch);
                fiveMinutesDelaySwitch.setChecked(isFiveDelay);
                Logger2.info(TAG, "restReminder refreshCurrentView.");
            }
        });
    }

    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + mManagerStrategyState);
        // A cached load result of 0 means only the local settings are shown. Any other value,
        // including the initial -1, queries the server first.
        if (mManagerStrategyState == 0) {
            refreshCurrentView();
        } else {
            String traceId = TraceIdGenerator.generateTraceId();
            Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            // The result arrives in mQueryCallback, which applies the restReminder strategy and
            // then redraws.
            StrategyRequestClient.getInstance().queryStrategy(
                    accountName, "restReminder", traceId, mQueryCallback);
        }
    }
    private void generateStrategy() {
        // One trace id covers both this log line and the later sendStrategy call for the same
        // request.
        String traceId = TraceIdGenerator.generateTraceId();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        // fetchStrategy runs as a pool job and its PDU is handed to onResult. Which thread runs
        // onResult is decided by ThreadPoolManager.
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                return fetchStrategy();
            }
        }, new ThreadPoolManager.ResultCallback<StrategyPdu>() {
            @Override
            public void onResult(StrategyPdu strategyPdu) {
                // isStrategyChanged is inherited from StrategyActivity. When it reports no change,
                // the account is not marked and nothing is sent.
                boolean contentChanged = isStrategyChanged(strategyPdu);
                if (!contentChanged) {
                    Logger2.warn(TAG, "generateStrategy strategy not changed");
                    return;
                }
                // The account config is marked modified before the send. sendStrategy receives
                // mGenerateSuccessPredicate to judge its return code, and the same traceId.
                ContractUtils.setModifiedConfig(accountName, true);
                StrategyRequestClient.getInstance().sendStrategy(
                        accountName, strategyPdu, mGenerateSuccessPredicate, true, traceId);
            }
        });
    }

    @Override
    protected StrategyPdu fetchStrategy() {
        // Reads the manager state when the job runs, so settings stored just before
        // generateStrategy are included in the PDU.
        RestReminderInfo restReminderInfo = RestReminderManager.getInstance().getRestReminderInfo();
        Logger2.info(TAG, "generatePdu = " + restReminderInfo.toString());
        RestReminderPdu pdu = new RestReminderPdu();
        pdu.setRestReminderInfo(restReminderInfo);
        return pdu;
    }

    private void showSingleUseTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.single_use_time_title);
        // The starting selection is reloaded from the manager each time, so a choice left in the
        // field by a cancelled dialog does not carry over.
        singleUseTimeIndex = RestReminderManager.getInstance().getSingleUseTimeIndex();
        builder.setSingleChoiceItems(singleUseTimeOptions, singleUseTimeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                singleUseTimeIndex = which;
            }
        });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm updates the label, the stored index and then sends a new strategy, in
                // that order. Cancel leaves all three unchanged.
                singleUseTimeValue.setText(singleUseTimeOptions[singleUseTimeIndex]);
                RestReminderManager.getInstance().setSingleUseTimeIndex(singleUseTimeIndex);
                Logger2.info(TAG, "set single use time, index is: " + singleUseTimeIndex);
                generateStrategy();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // skip
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showIntervalRestTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.interval_rest_time_title);
        // As in showSingleUseTimeDialog, the starting selection is reloaded from the manager, so
        // an earlier cancelled choice is discarded.
        intervalRestTimeIndex = RestReminderManager.getInstance().getIntervalUseTimeIndex();
        builder.setSingleChoiceItems(intervalRestTimeOptions, intervalRestTimeIndex, (dialog, which) -> {
            intervalRestTimeIndex = which;
        });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the third entry stores index 2 and shows the label for 15 minutes
                // before the strategy is sent.
                intervalRestTimeValue.setText(intervalRestTimeOptions[intervalRestTimeIndex]);
                RestReminderManager.getInstance().setIntervalUseTimeIndex(intervalRestTimeIndex);
                Logger2.info(TAG, "set interval use time, index is: " + intervalRestTimeIndex);
                generateStrategy();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // skip
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
