/*
 * Holds a loading screen until a push token request finishes, then decides where to go. onCreate
 * stores the context and posts the request to the thread pool. The worker only logs the outcome,
 * then posts GET_TOKEN to the handler whether the token came back, came back empty or the call
 * threw ApiException. The handler opens HomeActivity unless CommonUtils.isHonorIdOutdated reports
 * true, and hides the loading state in both cases.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.push.sdk.HonorInstanceId;
import com.hihonor.push.sdk.common.data.ApiException;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * HMS更新界面，获取推送Token完成之前停留
 *
 */
public class HmsUpdateActivity extends ControllerActivity {

    private static final int GET_TOKEN = 0;

    /**
     * Set to the activity in onCreate before the request is posted; both the worker and the
     * handler read it, so it must be assigned first.
     */
    private Context context;

    private HwImageView loadingImage;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * activity (the main thread), and handleMessage runs there rather than on the pool thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_TOKEN) {
                // When the check reports outdated, HomeActivity is not reopened; the screen only
                // leaves its loading state.
                if (!CommonUtils.isHonorIdOutdated(context)) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                }
                hideLoading();
            }
        }
    };

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_hms_update);
        setToolbarVisible(false);
        int startYear = 2011;
        int curYear = 2021;
        HwTextView copyRight = findViewById(R.id.app_copyright);
        String copyRightStr =
            getResources().getString(R.string.hw_parent_control_parent_copyright, startYear, curYear);
        copyRight.setText(copyRightStr);
        loadingImage = findViewById(R.id.loading_image);
        ScreenUtils.setStatusBarTranslucent(this);
    }

    private void queryPushToken() {
        ThreadPoolManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; the token is only logged below and is not kept
                    // anywhere.
                    String token = HonorInstanceId.getInstance(context).getPushToken();
                    if (TextUtils.isEmpty(token)) {
                        Logger2.warn("HmsUpdateActivity", "updateHms -> get token empty");
                    } else {
                        Logger2.info("HmsUpdateActivity", "updateHms -> get token");
                    }
                } catch (ApiException e) {
                    Logger2.error("HmsUpdateActivity", "get token failed");
                }
                // Sent after every caught outcome, so an empty token or an ApiException still
                // moves the screen on.
                handler.sendEmptyMessage(GET_TOKEN);
            }
        });
    }

    /**
     * This screen comes before sign-in, like HomeActivity and HwAccountLoginActivity: the base account check would
     * find no account (or an account app too old to answer), send the user back to HomeActivity, which routes here
     * again, over and over.
     */
    @Override
    protected boolean isNetworkCheckEnabled() {
        return false;
    }

    @Override
    public void setTheme(int resid) {
        // resid is ignored; no theme is set from here when getFlagThree returns sdkVersionCode.
        int theme = VersionCompat.getFlagThree();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The loading state is hidden after back only in the outdated case, the same case in which
        // the handler opens nothing.
        if (CommonUtils.isHonorIdOutdated(context)) {
            hideLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        queryPushToken();
    }
}
