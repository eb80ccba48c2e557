/*
 * Shows a no-network page that waits for connectivity, then opens the page named by the
 * "action_on_network_connected" extra and finishes itself. onCreate reads that target into mTarget
 * and wires a button to the system wireless settings. The connectivity receiver is registered in
 * onResume and unregistered in onPause, so it only listens while the page is in the foreground.
 * When a broadcast arrives and the network checks as connected, resolveTargetIntent maps the
 * target to one of three activities and openTargetAndFinish starts it.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * 无网络连接时的提示页面
 */
public class NetErrorActivity extends Activity {
    /**
     * Stays "" when the intent has no extras or lacks the key; resolveTargetIntent treats that as
     * unknown, so connecting then opens nothing.
     */
    private String mTarget = "";

    private Context mContext;

    /**
     * The receiver checks the current network itself instead of reading the broadcast's extras, so
     * a broadcast for a disconnect does nothing.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Logger2.debug("NetErrorActivity", "action :" + intent.getAction());
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    openTargetAndFinish();
                }
            } else {
                Logger2.error("NetErrorActivity", "action is null!");
            }
        }
    };

    /**
     * Maps the three known target keys to their activities; any other key, including "", is logged
     * and yields null.
     */
    private Intent resolveTargetIntent() {
        Intent targetIntent = null;
        if ("action_to_parent_privacy".equals(mTarget)) {
            targetIntent = new Intent(mContext, ParentControlPrivacyActivity.class);
        } else if ("action_to_login_activity".equals(mTarget)) {
            targetIntent = new Intent(mContext, HomeActivity.class);
        } else if ("action_to_parent_agreement".equals(mTarget)) {
            targetIntent = new Intent(mContext, UserAgreementActivity.class);
        } else {
            Logger2.error("NetErrorActivity", "get unknown action:" + mTarget);
            targetIntent = null;
        }
        return targetIntent;
    }

    /**
     * Called only from onResume and paired with the unregister call in onPause, so the receiver is
     * registered at most once at a time; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void registerConnectivityReceiver() {
        Logger2.debug("NetErrorActivity", "registerConnectivityChangedReceiver begin.");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    private void openTargetAndFinish() {
        Intent targetIntent = resolveTargetIntent();
        if (targetIntent == null) {
            Logger2.error("NetErrorActivity",
                    "startTargetActivityAndFinishSelf ->> get " + "null getTagetIntentByAction().");
            return;
        }
        // A second broadcast can arrive after finish() was already requested. These guards keep
        // the target from being started twice and finish() from being called twice.
        if (isFinishing()) {
            return;
        }
        startActivity(targetIntent);
        if (!isFinishing()) {
            finish();
        }
    }

    private void unregisterConnectivityReceiver() {
        Logger2.debug("NetErrorActivity", "unRegisterConnectivityChangedReceiver begin.");
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        DisplaySafeUtils.setDisplaySideMode(this);
        setContentView(R.layout.activity_net_error);
        // Without an intent, this returns before the target is read, the button listener is set
        // and the top margin is applied.
        if (getIntent() == null) {
            Logger2.warn("NetErrorActivity", "onCreate -> getIntent() is null");
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTarget = bundle.getString("action_on_network_connected", "");
        }
        Logger2.debug("NetErrorActivity", "onCreate ->> get target action: " + mTarget);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.icons_net_error);
        HwButton button = (HwButton) findViewById(R.id.net_set_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        CommonUtils.setViewTopMarginDefault(this, layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerConnectivityReceiver();
    }

    /**
     * Ignores resid and uses the theme id from VersionCompat; when that id equals
     * VersionCompat.sdkVersionCode, no theme is set here.
     */
    @Override
    public void setTheme(int resid) {
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        }
    }
}
