/*
 * A confirmation dialog for withdrawing agreement. OK clears the stored privacy consent, turns off
 * push auto-init, runs the sign-out check, cancels location alarms for every stored alert rule,
 * finishes all tracked activities and clears per-member settings. Cancel only dismisses the
 * dialog. Callers open it through show(), and all cleanup runs on the application context, so it
 * does not rely on the fragment's activity staying alive.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.alarm.LocationAlarmManager;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.agreement.ActivityTracker;
import com.hihonor.parentcontrol.parent.agreement.SignService;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.fragment.PermissionDescriptionDialog;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.push.sdk.HonorInstanceId;

import java.util.List;

/**
 * Dialog shown when the user denies the agreement.
 */
public class DenyAgreementDialogFragment extends DialogFragment {
    /**
     * Cancels one alarm per stored rule, keyed by the rule's ID and user ID, so it must run while
     * the rules are still in the database.
     */
    private void cancelAlertRules(Context context) {
        AlertRuleDbHelper alertRuleDbHelper = AlertRuleDbHelper.getInstance();
        List<AlertRule> alertRules = alertRuleDbHelper.getAllRules(context);
        for (AlertRule alertRule : alertRules) {
            LocationAlarmManager.getInstance().cancelAlarm(context, alertRule.getId(), alertRule.getUserId());
        }
    }

    /**
     * The consent flag is cleared and push auto-init disabled before sign-out. The user ID falls
     * back to an empty string when no account info is present. When the stored token does not pass
     * SignService.isValidUserId, the check runs with an empty token and an empty user ID.
     */
    private void logoutUser(Context context) {
        SharedPreferencesUtils.setBooleanValue(context, "privacy_agreed", false);
        HonorInstanceId.getInstance(context).setAutoInitEnabled(false);
        String accessToken = SharedPreferencesUtils.getStringValue(context, "accessToken");
        String userId = AccountLoginClient.getInstance().getAccountInfo() == null
                ? "" : AccountLoginClient.getInstance().getAccountInfo().getUserId();
        if (SignService.isValidUserId(accessToken)) {
            SignService.getInstance().checkUnSign(accessToken, context, userId);
        } else {
            SignService.getInstance().checkUnSign("", context, "");
        }
    }

    public static void show(FragmentActivity manager) {
        DenyAgreementDialogFragment fragment = new DenyAgreementDialogFragment();
        // Display goes through the shared PermissionDescriptionDialog helper under a fixed tag.
        PermissionDescriptionDialog.showDialogFragment(manager, fragment, "DenyAgreementDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger2.info("DenyAgreementDialogFragment", "onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The order of the OK handler matters. Sign-out and alarm cancelling read the stored
        // token, user ID and rules, so they run before the settings are cleared. The clearing is
        // the same as declining the privacy update in MainActivity: each bound member's app order,
        // usage, anti-fraud, no-response and geofence settings (geofences also leave the database).
        AlertDialog dialog = builder.setMessage(R.string.dialog_stop_message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    Logger2.warn("DenyAgreementDialogFragment", "onCreateDialog: onClick ok");
                    logoutUser(AppContextHolder.getAppContext());
                    cancelAlertRules(AppContextHolder.getAppContext());
                    // All tracked activities are closed before the preferences are cleared; the
                    // later steps use the application context, so they do not depend on any
                    // activity.
                    ActivityTracker.INSTANCE.finishAllActivities();
                    Context context = AppContextHolder.getAppContext();
                    SharedPreferencesUtils.clearAppsOrder(context);
                    SharedPreferencesUtils.clearUsageForAll(context);
                    SharedPreferencesUtils.clearPreventFraudForAll(context);
                    SharedPreferencesUtils.clearNoResponseForAll(context);
                    SharedPreferencesUtils.clearGeofenceForAll(context);
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                    Logger2.warn("DenyAgreementDialogFragment", "onCreateDialog: onClick cancel");
                    DenyAgreementDialogFragment.this.dismiss();
                })
                .create();
        dialog.setOnShowListener(dialogInterface -> {
            // AlertDialog buttons exist only once the dialog is shown, so the red OK text is
            // applied in the show listener rather than straight after create().
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(Color.RED);
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
