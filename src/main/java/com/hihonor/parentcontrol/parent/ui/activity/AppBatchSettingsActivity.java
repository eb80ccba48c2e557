/*
 * Hosts the app-group time-limit settings fragment under a search bar and forwards search text to
 * it. createSearchFragment makes a new empty fragment, or one built from the GroupInfo parcel in
 * the intent when the "modify_group" extra is true. It then replaces the container contents with
 * that fragment. The isModifyGroup flag recorded there chooses which report code is sent on search
 * refresh and on back press.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.ui.fragment.AppBatchSettingsFragment;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;

/**
 * 家长为子女设置应用分组时间限制页面Activity
 *
 */
public class AppBatchSettingsActivity extends SearchBarActivity
        implements SearchView.OnQueryTextListener {
    private static final String TAG = "AppBatchSettingsActivity";

    private AppBatchSettingsFragment fragment;

    /**
     * False until createSearchFragment reads the intent; before that, both report paths send the
     * new-group codes.
     */
    private boolean isModifyGroup;

    @Override
    protected void onSearchRefresh() {
        super.onSearchRefresh();
        if (isModifyGroup) {
            ReporterUtils.reportCode(800001286);
        } else {
            ReporterUtils.reportCode(800001283);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);
        // Hides the keyboard, then returns the fragment's own handled result, or false when no
        // fragment exists yet.
        return (fragment != null) ? fragment.onSearchQueryChanged(query) : false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (fragment != null) {
            fragment.onSearchQueryChanged(newText);
        }
        // Always reports the change as handled, even when there is no fragment.
        return true;
    }

    @Override
    public Fragment createSearchFragment() {
        // The default fragment is replaced below only when editing and a GroupInfo parcel is
        // present; a modify request without that parcel still gets the empty fragment.
        fragment = AppBatchSettingsFragment.newInstance();
        Intent intent = getIntent();
        if (intent != null) {
            isModifyGroup = intent.getBooleanExtra("modify_group", false);
            if (isModifyGroup) {
                GroupInfo groupInfo = intent.getParcelableExtra("set_time_limit_group");
                if (groupInfo != null) {
                    fragment = AppBatchSettingsFragment.newInstance(groupInfo);
                }
            }
        }
        Logger2.info(TAG, "build appBatchSettingsFragment successfully");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container; the commit below is allowed after
        // state has been saved, at the cost of the change possibly being lost on restore.
        fragmentTransaction.replace(R.id.ll_search_fragment_container, fragment);
        // 提交一个事务
        fragmentTransaction.commitAllowingStateLoss();
        Logger2.info(TAG, "add fragment: " + fragment);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isModifyGroup) {
            ReporterUtils.reportCode(800001220);
        } else {
            ReporterUtils.reportCode(800001213);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.main_app_limit_title);
    }

    @Override
    public void setTheme(int resid) {
        // 忽略传入的主题，改用统一主题
        int themeNoActionBar = VersionCompat.getFlagThree();
        if (themeNoActionBar != VersionCompat.INVALID_THEME) {
            super.setTheme(themeNoActionBar);
        }
    }
}
