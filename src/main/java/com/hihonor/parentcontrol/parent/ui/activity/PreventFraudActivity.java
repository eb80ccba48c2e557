/*
 * Shows the anti-fraud settings page for the account id stored under "my_last_selected_account".
 * The page has an anti-fraud switch, a forced-reminder switch guarded by a confirmation dialog,
 * and a button that plays the alert sound. Both switches are stored per account in shared
 * preferences. Only a change to the anti-fraud switch also builds a PreventFraudPdu from its state
 * and sends it through StrategyRequestClient, and only when isStrategyChanged reports a
 * difference. showLoading binds every view before any listener can fire. MediaPlayPresenter plays
 * the sound and reports playback state back through onStateChanged, which swaps the play/pause
 * icon.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PreventFraudPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayListener;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayPresenter;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 防诈骗页面
 */
public class PreventFraudActivity extends StrategyActivity
        implements MediaPlayListener, View.OnClickListener {
    private static final String TAG = "PreventFraudActivity";

    private HwTextView enforceRemindTitle;
    private HwTextView enforceRemindSummary;
    private HwSwitch enforceRemindSwitch;
    /**
     * Built once by initEnforceRemindDialog and reused each time the forced-reminder switch is
     * checked.
     */
    private AlertDialog enforceRemindDialog;
    private HwTextView antiBilkRemindTitle;
    private HwSwitch antiBilkSwitch;
    private HwImageView listenBeepIcon;
    /**
     * Account id read from the "my_last_selected_account" preference. It keys every per-account
     * preference read and write here and is the target of each sent strategy.
     */
    private String selectedAccountId;
    /**
     * Plays the anti-fraud sound. This activity registers as its listener in onCreate and
     * unregisters in onDestroy.
     */
    private MediaPlayPresenter featureNavigator;

    private void initEnforceRemindDialog() {
        // The null check makes repeat calls reuse the existing dialog instead of building another
        // one.
        if (enforceRemindDialog == null) {
            enforceRemindDialog = new AlertDialog.Builder(this).setTitle(R.string.enforce_remind_dialog_title)
                    .setMessage(R.string.anti_fraud_enforce_remind_dialog_message)
                    .setPositiveButton(R.string.enforce_remind_dialog_start, (dialog, which) -> {
                        // Confirming keeps the switch on, and only now is true persisted, so the
                        // forced reminder is stored as enabled only after the user accepts the
                        // dialog.
                        enforceRemindSwitch.setChecked(true);
                        SharedPreferencesUtils.setBooleanValueForUser(
                                PreventFraudActivity.this,
                                selectedAccountId,
                                "prevent_fraud_enforce_remind_switch",
                                true);
                        ReporterUtils.reportCode(800001351);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // While the switch is checked, unchecking it fires the switch listener,
                        // which stores false and reports. The else branch does those two steps
                        // directly, so a cancel stores false and reports once either way.
                        if (enforceRemindSwitch.isChecked()) {
                            enforceRemindSwitch.setChecked(false);
                        } else {
                            SharedPreferencesUtils.setBooleanValueForUser(
                                    PreventFraudActivity.this,
                                    selectedAccountId,
                                    "prevent_fraud_enforce_remind_switch",
                                    false);
                            ReporterUtils.reportCode(800001352);
                        }
                    })
                    .create();
            // Runs on every dismissal, after either button or when the dialog closes without one.
            // It resets the switch to the stored value, so a check that was never confirmed falls
            // back to off.
            enforceRemindDialog.setOnDismissListener(dialog -> {
                boolean switchChecked = SharedPreferencesUtils.getBooleanValueForUser(
                        PreventFraudActivity.this,
                        selectedAccountId,
                        "prevent_fraud_enforce_remind_switch");
                enforceRemindSwitch.setChecked(switchChecked);
            });
        }
    }

    private void loadSelectedAccount() {
        selectedAccountId = SharedPreferencesUtils.getStringValue(this,
                "my_last_selected_account");
    }

    /**
     * Result handler passed to StrategyRequestClient. It returns true only for retCode 0; any
     * other code is logged as a failure and returns false.
     */
    private final IntPredicate strategyCallback = retCode -> {
        Logger2.debug(TAG, "generate strategy retCode : " + retCode);
        if (retCode != 0) {
            Logger2.debug(TAG, "generate strategy failed");
            return false;
        } else {
            Logger2.debug(TAG, "generate strategy success");
        }

        return true;
    };

    private void generateStrategy() {
        // 下发链路埋点
        String traceIdKey = TraceIdGenerator.generateTraceId();
        // fetchStrategy supplies the PDU and the second lambda receives it. The PDU is sent only
        // when the inherited isStrategyChanged reports a difference; otherwise only a warning is
        // logged.
        ThreadPoolManager.getInstance().submitTask(
                this::fetchStrategy, strategy -> {
                    if (isStrategyChanged(strategy)) {
                        StrategyRequestClient.getInstance().sendStrategy(
                                selectedAccountId,
                                strategy,
                                strategyCallback,
                                true,
                                traceIdKey);
                    } else {
                        Logger2.warn(TAG, "generateStrategy strategy not changed");
                    }
                });
    }

    private void initEnforceRemindView() {
        enforceRemindTitle.setText(R.string.enforce_remind_title);
        enforceRemindSummary.setText(R.string.enforce_remind_summary);
        // The stored value is applied before the listener is attached below, so restoring the
        // state neither opens the dialog nor reports.
        boolean switchChecked = SharedPreferencesUtils.getBooleanValueForUser(this,
                selectedAccountId,
                "prevent_fraud_enforce_remind_switch");
        enforceRemindSwitch.setChecked(switchChecked);
        // The dialog must exist before the listener is attached, because checking the switch calls
        // show on it.
        initEnforceRemindDialog();
        enforceRemindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking persists nothing by itself; the dialog's buttons and dismiss handler decide
            // the stored value. Unchecking is stored and reported at once.
            if (isChecked) {
                enforceRemindDialog.show();
            } else {
                SharedPreferencesUtils.setBooleanValueForUser(
                        PreventFraudActivity.this,
                        selectedAccountId,
                        "prevent_fraud_enforce_remind_switch",
                        false);
                ReporterUtils.reportCode(800001352);
            }
        });
    }

    private void initListenBeepView() {
        View listenBeepView = findViewById(R.id.listen_beep_view);
        HwTextView listenBeepTitle = listenBeepView.findViewById(R.id.tv_title);
        listenBeepIcon = listenBeepView.findViewById(R.id.iv_icon);
        listenBeepTitle.setText(R.string.listen_beep_title);
        listenBeepIcon.setContentDescription(getString(R.string.try_listen_prompt));
        listenBeepIcon.setImageResource(R.drawable.ic_play_norm);
        listenBeepIcon.setOnClickListener(this);
    }

    private void initAntiBilkView() {
        antiBilkRemindTitle.setText(R.string.anti_bilk_remind_title);
        // An account with no stored value starts with anti-fraud on, because the default is true.
        boolean switchChecked = SharedPreferencesUtils.getBooleanValueForUserOrDefault(
                this,
                selectedAccountId,
                "prevent_fraud_switch",
                true);
        antiBilkSwitch.setChecked(switchChecked);
        antiBilkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ReporterUtils.reportCode(800001343);
            } else {
                ReporterUtils.reportCode(800001344);
            }
            // The preference is written before generateStrategy, and fetchStrategy reads the
            // switch itself, so the sent PDU matches the new toggle.
            SharedPreferencesUtils.setBooleanValueForUser(
                    PreventFraudActivity.this,
                    selectedAccountId,
                    "prevent_fraud_switch",
                    isChecked);
            // 生成下发策略
            generateStrategy();
        });
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 1001 shows the pause icon; every other state, including unknown ones,
        // restores the play icon.
        switch (state) {
            default:
                listenBeepIcon.setImageResource(R.drawable.ic_play_norm);
                break;
            case 1001:
                listenBeepIcon.setImageResource(R.drawable.ic_pause_norm);
                break;
        }
    }

    @Override
    protected StrategyPdu fetchStrategy() {
        // The PDU is built from the anti-fraud switch alone; the forced-reminder switch lives only
        // in local preferences. This reads the view, so showLoading must have bound antiBilkSwitch
        // first.
        PreventFraudPdu preventFraudPdu = new PreventFraudPdu();
        PreventFraudInfo preventFraudInfo = new PreventFraudInfo();
        preventFraudInfo.setPreventFraudSwitchStatus(antiBilkSwitch.isChecked());
        preventFraudPdu.setPreventFraudInfo(preventFraudInfo);
        return preventFraudPdu;
    }

    @Override
    public void showLoading() {
        // Inflates the layout and binds every view field that the init methods and listeners below
        // use.
        setContentView(R.layout.activity_prevent_fraud);
        View antiFraudView = findViewById(R.id.prevent_fraud_remind_view);
        antiBilkRemindTitle = antiFraudView.findViewById(R.id.tv_title);
        antiBilkSwitch = antiFraudView.findViewById(R.id.switch_button);
        View enforceRemindView = findViewById(R.id.enforce_remind_view);
        enforceRemindTitle = enforceRemindView.findViewById(android.R.id.title);
        enforceRemindSummary = enforceRemindView.findViewById(android.R.id.summary);
        enforceRemindSwitch = enforceRemindView.findViewById(R.id.two_line_switch);
        // Loaded before the init methods, because each of them reads preferences keyed by
        // selectedAccountId.
        loadSelectedAccount();
        initAntiBilkView();
        initListenBeepView();
        initEnforceRemindView();
    }

    @Override
    public void onClick(View view) {
        // listenBeepIcon is the only view registered with this listener, and any click on it
        // starts the anti-fraud sound.
        featureNavigator.startRing(this, ProtectionMode.ANTI_FRAUD.getSoundResId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. onClick, onPause and onDestroy all dereference this field.
        featureNavigator = new MediaPlayPresenter();
        featureNavigator.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        featureNavigator.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面不可见时，停止试听
        featureNavigator.stopRing();
    }

    /**
     * 使用统一的主题，忽略传入的资源id
     *
     * @param resid 资源id
     */
    @Override
    public void setTheme(int resid) {
        // The passed resid is always ignored. The getFlagThree theme is applied only when it
        // differs from VersionCompat.sdkVersionCode; otherwise the base setTheme is not called at
        // all.
        int themeApi = VersionCompat.getFlagThree();
        if (themeApi != VersionCompat.sdkVersionCode) {
            super.setTheme(themeApi);
        }
    }
}
