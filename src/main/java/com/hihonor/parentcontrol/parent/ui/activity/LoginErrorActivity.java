/*
 * Shows the login-failure screen with a retry button that clears the account state and reopens
 * HwAccountLoginActivity. A static counter counts retries and is shared by every instance for the
 * life of the process. Once it reaches five, the next error screen hides the button, shows the
 * final failure text and resets the counter.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class LoginErrorActivity extends Activity {
    /**
     * Static, so the count carries over between separate error screens; only showMaxFailureSummary
     * resets it.
     */
    private static int failCount = 0;

    private Context context;

    @Override
    public void setTheme(int resid) {
        int theme = VersionCompat.getFlagThree();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        // Without a base context the screen stays empty, with no layout and no retry button.
        if (context == null) {
            return;
        }
        setContentView(R.layout.activity_login_error);
        HwButton retry = findViewById(R.id.login_fail_btn);
        bindRetryButton(retry);
    }

    private void bindRetryButton(HwButton button) {
        if (button == null) {
            return;
        }
        // Example: after five retries failCount is 5, so the sixth error screen hides the button
        // and resets the count to 0. The listener is still attached below, but a GONE button
        // receives no clicks.
        if (failCount >= 5) {
            showMaxFailureSummary(button);
        }
        setRetryClickListener(button);
    }

    private void showMaxFailureSummary(HwButton button) {
        button.setVisibility(View.GONE);
        failCount = 0;
        HwTextView tvTitle = findViewById(R.id.login_fail_text);
        tvTitle.setText(getString(R.string.login_fail_summary_5));
    }

    private void setRetryClickListener(HwButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry is counted and the account state cleared before the new login screen
                // starts; finish removes this screen so back does not return to it.
                recordRetry();
                Intent intent = new Intent(context, HwAccountLoginActivity.class);
                AccountLoginClient.getInstance().clearAccountState();
                startActivity(intent);
                finish();
            }
        });
    }

    static void recordRetry() {
        incrementFailCount();
    }

    private static void incrementFailCount() {
        ++failCount;
    }
}
