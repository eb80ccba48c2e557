/*
 * Hosts the reminder-rule form held by a SettingsRuleFragment declared in the layout. showLoading
 * finds that fragment and passes it the rule id, user id and user name from the launching intent.
 * It picks create or edit mode from the rule id: -1, the default when the extra is absent, means
 * create. One shared click listener sends save and delete to the fragment and finishes on cancel.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.ui.fragment.SettingsRuleFragment;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * 提醒规则设置界面
 */

public class SettingsRuleActivity extends ControllerActivity {
    private static final String TAG = "SettingsRuleActivity";

    private HwImageView addButton;

    private HwButton deleteButton;

    private SettingsRuleFragment ruleFragment;

    private int alarmRuleId = -1;

    private String userId;

    private String userName;

    // 操作类型：创建or编辑
    private boolean editMode = false;

    /**
     * Routes clicks by view id; a null view is ignored. base_add and btn_rule_del are wired to
     * this listener in this class.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.cancel_action:
                    finish();
                    break;
                case R.id.base_add:
                    ruleFragment.saveRule();
                    break;
                case R.id.btn_rule_del:
                    ruleFragment.showDeleteDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getActionBar() != null && !TextUtils.isEmpty(title)) {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void setTheme(int resId) {
        int flags = VersionCompat.getFlagThree();
        // The requested resId is ignored, and no theme is set when getFlagThree equals
        // SDK_VERSION_CODE.
        if (flags != VersionCompat.SDK_VERSION_CODE) {
            super.setTheme(flags);
        }
    }

    /**
     * Null until showLoading has run initToolbarButtons.
     */
    public HwImageView getAddButton() {
        return addButton;
    }

    @Override
    protected void onDestroy() {
        Logger2.debug(TAG, "onDestroy ->> begin.");
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_settings_rule);
        deleteButton = (HwButton) findViewById(R.id.btn_rule_del);
        deleteButton.setOnClickListener(clickListener);
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.alert_rule_fragment);
        if (fragment instanceof SettingsRuleFragment) {
            ruleFragment = (SettingsRuleFragment) fragment;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give -1 for the rule id and null for the two strings, and all three
            // are passed to the fragment as they are.
            alarmRuleId = intent.getIntExtra("alarmRuleId", -1);
            userId = intent.getStringExtra("userId");
            userName = intent.getStringExtra("userName");
            ruleFragment.setParentId(userId);
            ruleFragment.setRuleId(alarmRuleId);
            ruleFragment.setUserName(userName);
        }
        // Example: an intent without alarmRuleId keeps -1, so the screen opens in create mode with
        // the delete button gone. Any other id shows delete and the edit title. Each mode reports
        // its own code.
        if (alarmRuleId == -1) {
            editMode = false;
            deleteButton.setVisibility(View.GONE);
            setTitle(R.string.settings_rule_action_title);
            ReporterUtils.reportCode(800001153);
        } else {
            editMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            setTitle(R.string.settings_rule_action_title_edit);
            ReporterUtils.reportCode(800001168);
        }
        // Runs last, so getAddButton returns non-null only once the layout and fragment are in
        // place.
        initToolbarButtons();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first; the report code then depends on the mode chosen in
        // showLoading.
        if (editMode) {
            ReporterUtils.reportCode(800001181);
        } else {
            ReporterUtils.reportCode(800001166);
        }
    }

    /**
     * 初始化工具栏
     */
    private void initToolbarButtons() {
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        }
        addButton = (HwImageView) findViewById(R.id.base_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(clickListener);
    }

}
