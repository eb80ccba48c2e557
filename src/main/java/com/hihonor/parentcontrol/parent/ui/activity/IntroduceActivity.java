/*
 * Shows the introduction by placing an IntroduceFragment in its container when showLoading runs,
 * and reports an event when the user leaves with back.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.ui.fragment.IntroduceFragment;

/**
 * 介绍页面
 *
 */
public class IntroduceActivity extends ControllerActivity {
    private IntroduceFragment fragment;

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_introduce);
        fragment = IntroduceFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so a repeated showLoading swaps in a fresh fragment instead of
        // stacking a second one in the container.
        fragmentTransaction.replace(R.id.introduce_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setTheme(int resid) {
        int theme = VersionCompat.getFlagThree();
        // resid is ignored; the theme comes from getFlagThree unless that equals INVALID_THEME.
        if (theme != VersionCompat.INVALID_THEME) {
            super.setTheme(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is reported after the default back handling has run.
        ReporterUtils.reportCode(800001336);
    }
}
