/*
 * Hosts the add or edit form for a single deactivation-time rule. onInitialize reads the
 * "isModify", "isFromGuide" and "mRule" extras and finishes when the intent or the rule is
 * missing. It then loads the account, sets the title and places an Edit or Add fragment, which is
 * kept in currentFragment. The toolbar confirm button asks that fragment to save and reports a
 * mode-specific event only on success. Back is handed to the fragment's onRuleUpdated rather than
 * closing the screen directly.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.ui.fragment.AddDeactivationTimeFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.DeactivationTimeDetailFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.EditDeactivationTimeFragment;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.view.BaseView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

public class DeactivationTimeDetailActivity extends ControllerActivity implements BaseView {
    private static final String TAG = "DeactivationTimeDetailActivity";
    private HwImageView confirmButton;
    /**
     * Set by showFragment and null until then; both the confirm button and back check it before
     * use.
     */
    private DeactivationTimeDetailFragment currentFragment;
    private String userId;
    private String accountName;

    @Override
    public void setTheme(int theme) {
        int flagThree = VersionCompat.getFlagThree();
        if (flagThree != VersionCompat.sdkVersionCode) {
            super.setTheme(flagThree);
        }
    }

    /**
     * 初始化界面
     */
    @Override
    public void onInitialize() {
        // Without an intent there are no extras to read, so the screen closes.
        if (getIntent() == null) {
            finish();
            Logger2.warn(TAG, "getIntent = null");
            return;
        }
        setContentView(R.layout.activity_deactivation_time_detail);
        boolean isModify = getIntent().getBooleanExtra("isModify", false);
        boolean isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
        final DeactivationTimeRule rule = getIntent().getParcelableExtra("mRule");
        // The layout is already set at this point, but no fragment or confirm button exists when
        // the screen finishes here.
        if (rule == null) {
            finish();
            Logger2.warn(TAG, "rule = null");
            return;
        }
        // Must run before showFragment, which passes userId and accountName on to the fragment.
        loadAccountInfo();
        setTitleForMode(isModify);
        showFragment(isModify, isFromGuide, rule);
        setupConfirmButton();
    }

    /**
     * The views are built in onInitialize, so nothing is shown while loading.
     */
    @Override
    public void showLoading() {
    }

    private void setTitleForMode(boolean isModify) {
        if (isModify) {
            setTitle(R.string.new_edit_deactivation_time);
        } else {
            setTitle(R.string.new_add_deactivation_time);
        }
    }


    /**
     * Uses the same preference key as the rule list; userId stays null when no account info is
     * available.
     */
    private void loadAccountInfo() {
        accountName = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
    }

    /**
     * 加载不同的Fragment
     *
     * @param isModify 是否是修改
     * @param isFromGuide 是否是引导默认添加
     * @param rule 当前规则
     */
    private void showFragment(boolean isModify, boolean isFromGuide, DeactivationTimeRule rule) {
        // isFromGuide reaches only the edit fragment; the add fragment gets just the rule and the
        // account.
        if (isModify) {
            currentFragment = EditDeactivationTimeFragment.newInstance(rule, userId, accountName, isFromGuide);
        } else {
            currentFragment = AddDeactivationTimeFragment.newInstance(rule, userId, accountName);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single form fragment in the container.
        transaction.replace(R.id.fragment_container, currentFragment);
        transaction.commit();
    }

    private void setupConfirmButton() {
        // The cancel icon goes on whichever inherited toolbar VersionCompat.isUseNewApi() selects.
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        }
        confirmButton = findViewById(R.id.base_add);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setContentDescription(getString(R.string.finish_done));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null) {
                    // save tells whether the rule was stored; events fire only on true, and the
                    // instanceof checks pick the edit or add event code.
                    boolean isSave = currentFragment.save();
                    if (isSave && currentFragment instanceof EditDeactivationTimeFragment) {
                        currentFragment.reportEvent(800001231);
                    }
                    if (isSave && currentFragment instanceof AddDeactivationTimeFragment) {
                        currentFragment.reportEvent(800001229);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also sets the framework action bar title when one exists and the title is non-empty.
        super.setTitle(title);
        if (getActionBar() != null && !TextUtils.isEmpty(title)) {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // With a fragment present, back only calls its onRuleUpdated and skips super, so this
        // method does not close the screen itself; the default back applies only when no fragment
        // was set up.
        if (currentFragment != null) {
            currentFragment.onRuleUpdated();
        } else {
            super.onBackPressed();
        }
    }
}
