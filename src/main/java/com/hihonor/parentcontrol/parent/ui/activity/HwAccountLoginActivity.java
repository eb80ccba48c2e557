/*
 * Runs the account-login screen. onCreate reports an event, registers the presenter and starts
 * login, and every onResume asks the presenter to delayFinishLoading. Results come back through
 * ScreenView: a failure opens LoginErrorActivity, a success opens MainActivity, and lockScreen
 * either ends the process or shows an update dialog whose closing also ends it. Network and login
 * checks are disabled so the base class does not send the user elsewhere while login is running.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.presenter.HwAccountLoginPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.view.ScreenView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * The presenter drives this screen through the ScreenView callbacks. showLoading must build the
 * layout first, since showLoginProgress, hideProgress and showLoginSuccess use the views it looks
 * up.
 */
public class HwAccountLoginActivity extends BaseMapActivity implements ScreenView {
    private HwAccountLoginPresenter presenter;

    private HwProgressBar progressBar;

    private HwTextView successText;

    private HwImageView loadingImage;

    @Override
    protected boolean isNetworkCheckEnabled() {
        return false;
    }

    @Override
    protected boolean isLoginCheckEnabled() {
        return false;
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new HwAccountLoginPresenter(this);
        return presenter;
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_hw_account_login);
        setToolbarVisible(false);
        int startYear = 2011;
        int curYear = 2021;
        HwTextView copyRight = findViewById(R.id.app_copyright);
        String copyRightStr =
            getResources().getString(R.string.hw_parent_control_parent_copyright, startYear, curYear);
        copyRight.setText(copyRightStr);
        progressBar = findViewById(R.id.progressbar);
        successText = findViewById(R.id.textView);
        loadingImage = findViewById(R.id.loading_image);
    }

    @Override
    public void showFailMsg(int err) {
        // The error code is only logged; every failure code leads to the same error screen.
        Logger2.debug("HwAccountLoginActivity", "showFailMsg -> code: " + err);
        startActivity(new Intent(this, LoginErrorActivity.class));
        hideLoading();
    }

    @Override
    public void openMainScreen() {
        ReporterUtils.reportCode(800001327);
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void showLoginProgress() {
        ScreenUtils.setStatusBarTranslucent(this);
        loadingImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so nearby views do not shift; the loading
        // image stays visible.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoginSuccess() {
        successText.setText(getResources().getString(R.string.login_success));
    }

    @Override
    public void lockScreen() {
        // An activity that is finishing or destroyed has no live window for a dialog, so the
        // process is ended at once instead.
        if (isFinishing() || isDestroyed()) {
            exitApp();
        } else {
            runOnUi(() -> showSystemUpdateDialog());
        }
    }

    @Override
    public void setTheme(int resid) {
        // resid is ignored; no theme is set when getFlagThree returns sdkVersionCode.
        int theme = VersionCompat.getFlagThree();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportCode(800001325);
        // presenter is assigned in createPauseResumeListener. start (which registers it) comes before startLogin so
        // the presenter is listening when login results arrive.
        initPresenterData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has started login.
        presenter.delayFinishLoading();
    }

    private void initPresenterData() {
        presenter.start();
        presenter.startLogin();
    }

    private void exitApp() {
        // Ends this app's own process; if that throws, the error is only logged and the app keeps
        // running.
        try {
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            Logger2.error("HwAccountLoginActivity", "killProcess failed. " + e.getMessage());
        }
    }

    private void showSystemUpdateDialog() {
        AlertDialog alertDialog =
            new AlertDialog.Builder(this).setMessage(R.string.update_system)
                .setPositiveButton(
                    R.string.btn_confirm,
                    (dialog, which) -> {
                        Intent systemUpdateIntent = new Intent();
                        systemUpdateIntent.setPackage("com.hihonor.ouc");
                        systemUpdateIntent.setAction("android.settings.SYSTEM_UPDATE_SETTINGS");
                        startActivity(systemUpdateIntent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    })
                .setNegativeButton(
                    R.string.btn_cancel,
                    (dialog, which) -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    })
                .create();
        // An outside touch cancels the dialog, which also dismisses it and so reaches the dismiss
        // listener below.
        alertDialog.setCanceledOnTouchOutside(true);
        // Every way of closing the dialog, whether confirm, cancel, back or an outside touch, ends
        // the process; with confirm, the update settings screen has already been started.
        alertDialog.setOnDismissListener(
            dialog -> {
                exitApp();
            });
        alertDialog.show();
    }

}
