/*
 * Hosts the add or edit form for one available-time rule. showLoading reads isModify, isFromGuide
 * and the mRule parcel from the launching intent, and finishes at once when the intent or the rule
 * is missing. It then loads the account and user, places the matching fragment and wires the
 * toolbar. Saving and backing out are delegated to that fragment, which decides whether the screen
 * closes.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.fragment.AddRuleTimeDetailFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.EditRuleTimeDetailFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.RuleTimeDetailFragment;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * 可用时间详情界面<br>
 *
 */
public class RuleTimeDetailActivity extends ControllerActivity {
    private static final String TAG = "RuleTimeDetailActivity";

    /**
     * ruleFragment，「编辑」fragment或者「添加」fragment
     */
    private RuleTimeDetailFragment ruleFragment;

    /**
     * 添加按钮
     */
    private HwImageView addButton;

    /**
     * account and userId, use it when query
     */
    private String userId;

    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Activity.setTitle(int) resolves the string and calls this method, so titles from
        // updateTitle also reach the action bar when one exists. Empty titles are not pushed to
        // it.
        if (getActionBar() != null && !TextUtils.isEmpty(title)) {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored, and no theme is set when getFlagThree equals
        // sdkVersionCode.
        int flags = VersionCompat.getFlagThree();
        if (flags != VersionCompat.sdkVersionCode) {
            super.setTheme(flags);
        }
    }

    @Override
    public void showLoading() {
        // Returns before setContentView when there is nothing to edit. The toolbar and fragment
        // are then never set up, and onBackPressed falls back to the default behaviour.
        if (getIntent() == null) {
            finish();
            Logger2.warn(TAG, "getIntent = null");
            return;
        }
        setContentView(R.layout.activity_rule_time_detail);
        boolean isModify = getIntent().getBooleanExtra("isModify", false);
        boolean isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
        DailyTimeRule rule = getIntent().getParcelableExtra("mRule");
        if (rule == null) {
            finish();
            Logger2.warn(TAG, "rule = null");
            return;
        }
        // The account must be loaded before showRuleFragment, which passes userId and account to
        // the fragment factories. userId stays null when no account info exists.
        initAccount();
        updateTitle(isModify);
        showRuleFragment(isModify, isFromGuide, rule);
        initActions();
    }

    private void initAccount() {
        account = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        if (info != null) {
            userId = info.getUserId();
        }
    }

    private void showRuleFragment(boolean isModify, boolean isFromGuide, DailyTimeRule rule) {
        if (isModify) {
            // isFromGuide reaches only the edit fragment; the add fragment is built without it.
            ruleFragment = EditRuleTimeDetailFragment.newInstance(rule, userId, account, isFromGuide);
            ReporterUtils.reportCode(800001265);
        } else {
            ruleFragment = AddRuleTimeDetailFragment.newInstance(rule, userId, account);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, and commit schedules the change
        // rather than running it immediately.
        ft.replace(R.id.rule_fragment_container, ruleFragment);
        ft.commit();
    }

    private void updateTitle(boolean isEdit) {
        if (isEdit) {
            setTitle(R.string.new_edit_available_time);
        } else {
            setTitle(R.string.new_add_available_time);
        }
    }

    private void initActions() {
        // Sets the cancel icon on whichever toolbar isUseNewApi selects. base_add is found in the
        // layout inflated by showLoading, so this must run after it.
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        }
        addButton = (HwImageView) findViewById(R.id.base_add);
        addButton.setContentDescription(getString(R.string.finish_done));
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveAndClose's result gates the follow-up. When it is true, an edit fragment
                // sets the result and finishes with one report code, and an add fragment reports a
                // save with another. When it is false, nothing else happens here.
                if (ruleFragment != null) {
                    boolean isEdit = ruleFragment.saveAndClose();
                    if (isEdit && ruleFragment instanceof EditRuleTimeDetailFragment) {
                        ((EditRuleTimeDetailFragment) ruleFragment)
                                .setResultAndFinish(800001195);
                    }
                    if (isEdit && ruleFragment instanceof AddRuleTimeDetailFragment) {
                        ruleFragment.reportSave(800001199);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With a fragment present the default back handling is not called; cancelEdit decides
        // whether and how the screen closes.
        if (ruleFragment != null) {
            ruleFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

}
