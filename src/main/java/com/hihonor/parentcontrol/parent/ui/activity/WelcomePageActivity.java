/*
 * Shows a welcome step before the contract guide for the account that AccountLoginClient reports
 * as selected. onCreate reads that id first, because initViews uses it to hide the rest-reminder
 * section when the bound account does not support it, and then records that this account has
 * reached the welcome page. The left button closes the page; the right one opens
 * ContractGuideActivity and then closes it.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

public class WelcomePageActivity extends Activity {
    private static final String TAG = "WelcomePageActivity";

    private Context context;

    private HwButton rightButton;

    private HwButton leftButton;

    private View restReminderView;

    private String userId;

    /**
     * Both buttons are made visible and share one listener. In compat mode the status and
     * navigation bars are set transparent. The rest-reminder view is hidden only when it exists
     * and the account does not support it.
     */
    private void initViews() {
        setContentView(R.layout.activity_welcome_page);
        leftButton = (HwButton) findViewById(R.id.step_left);
        rightButton = (HwButton) findViewById(R.id.step_right);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        if (CommonUtils.needsCompatMode()) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, null));
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent, null));
        }
        restReminderView = findViewById(R.id.rest_reminder);
        if (!BindAccountDbHelper.getInstance().supportsRestReminder(userId) && restReminderView != null) {
            Logger2.warn(TAG, "is not support rest reminder, welcome page set gone.");
            restReminderView.setVisibility(View.GONE);
        }
    }

    /**
     * Left only finishes the page. Right starts ContractGuideActivity from the stored context and
     * finishes this page either way, so the welcome page does not stay behind the guide.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.step_left:
                    finish();
                    break;
                case R.id.step_right:
                    if (context != null) {
                        Intent intent = new Intent(context, ContractGuideActivity.class);
                        context.startActivity(intent);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only logs the request and result codes; no result is acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode: "
                + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read before initViews, which needs it for the rest-reminder check; the same id is then
        // passed to setStepInWelcomePage.
        userId = AccountLoginClient.getInstance().getSelectedAccountId();
        initViews();
        ContractUtils.setStepInWelcomePage(userId, true);
    }

    // The requested theme is ignored; the shared theme is applied unless none is available.
    @Override
    public void setTheme(int resId) {
        int themeId = VersionCompat.getTranslucentThemeId();
        if (themeId != VersionCompat.INVALID_THEME_ID) {
            super.setTheme(themeId);
        }
    }
}
