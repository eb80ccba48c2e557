/*
 * Entry screen whose routing is decided by HomePresenter, created in createPauseResumeListener and
 * started from showLoading through checkPrivacyAndJump. The presenter answers through the
 * ProgressView callbacks, and each one starts a single other screen: login, the push-token wait,
 * privacy, main or the network-error screen. Login and network checks are switched off here so the
 * base class does not redirect before the presenter has chosen.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.presenter.HomePresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.view.ProgressView;

/**
 * 该类负责启动界面，负责跳转逻辑。
 *
 */
public class HomeActivity extends BaseMapActivity implements ProgressView {
    private HomePresenter presenter;

    @Override
    protected boolean isLoginCheckEnabled() {
        return false;
    }

    @Override
    protected boolean isNetworkCheckEnabled() {
        return false;
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        // showLoading calls the presenter assigned here, so this must run before showLoading or
        // presenter is null. The same object is returned to the base class as its pause/resume
        // listener.
        presenter = new HomePresenter(this, this);
        return presenter;
    }

    @Override
    public void showLoading() {
        Logger2.debug("HomeActivity", "HomeActivity -> do jump logic");
        presenter.checkPrivacyAndJump();
    }

    @Override
    public void showTip() {
        Intent intent = new Intent(this, NetErrorActivity.class);
        intent.putExtra("action_on_network_connected", "action_to_login_activity");
        startActivity(intent);
    }

    @Override
    public void setTheme(int resid) {
        // resid is ignored. When getFlagFour returns the no-theme value sdkVersionCode, no theme is set from here.
        int theme = VersionCompat.getFlagFour();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }

    @Override
    public void dismiss() {
        startActivity(new Intent(this, HwAccountLoginActivity.class));
    }

    @Override
    public void showNone() {
        startActivity(new Intent(this, HmsUpdateActivity.class));
    }

    @Override
    public void showAll() {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    @Override
    public void onRetry() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
