/*
 * Shows the current binding for one user id (nickname, device name with online state, and avatar)
 * and offers a button to add another binding. onCreate stores the activity context and reads the
 * id from the "intent_user_id" extra, finishing at once when it is missing. It then fills the
 * views from the bound-account database row. The add button starts an account login through
 * HwAccountHelper and, without waiting for it, opens the camera-permission check activity.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 绑定新的监护关系
 *
 */
public class AddOtherAccountActivity extends ControllerActivity {
    private static final String TAG = "AddOtherAccountActivity";

    /**
     * The view fields are assigned in showLoading and read by loadAccountInfo, so the layout has
     * to be loaded before the account data is shown.
     */
    private HwButton addButton;

    private HwImageView iconView;

    private HwTextView nickNameView;

    private HwTextView stateView;

    private String userId;

    /**
     * Set in onCreate and passed to the avatar drawing helper.
     */
    private Context context;

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_add_other_account);
        iconView = findViewById(R.id.iv_add_icon);
        nickNameView = findViewById(R.id.iv_add_nick_name);
        stateView = findViewById(R.id.iv_add_state);

        addButton = findViewById(R.id.add_new_bind);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login call and the activity start run one after the other in the click
                // handler; nothing here waits for the login result.
                new HwAccountHelper(false).loginWithAuthByAidl();

                Intent intent = new Intent(AddOtherAccountActivity.this
                        , CheckCameraPermissionActivity.class);
                AddOtherAccountActivity.this.startActivity(intent);

                ReporterUtils.reportEvent(AddOtherAccountActivity.this, 800001123);

            }
        });
    }

    private void loadAccountInfo() {
        // Looks up the bound account for userId; with no row, the views keep their layout
        // defaults.
        BindingAccount account = BindAccountDbHelper.getInstance().queryByBindingUserId(userId);
        if (account == null) {
            Logger2.error(TAG, "initData -> null data");
            return;
        }
        String nickName = account.getNickName();
        // When no nickname is stored, the masked user name is shown instead.
        if (TextUtils.isEmpty(nickName)) {
            nickName = StringMasker.mask(account.getUserName());
        }
        nickNameView.setText(nickName);
        String deviceName = account.getDeviceName();
        // Collects the device name and status text; the StringBuffer grows past its initial
        // capacity of 128 when needed.
        StringBuffer state = new StringBuffer(128);
        // A device name of 96 characters or more is left out entirely, not shortened; for example,
        // "Tablet" with bindStatus 2 gives "Tablet " followed by the offline text.
        if (!TextUtils.isEmpty(deviceName) && deviceName.length() < 96) {
            state.append(deviceName);
            state.append(" ");
        }

        // 处理设备在线状态：default
        boolean isDefault = "default".equals(account.getAppVersion());
        int bindStatus = account.getBindStatus();
        // When the app version is the literal "default", no status is added; otherwise status 0 or
        // 1 counts as cared for and any other value as offline.
        if (!isDefault) {
            if (bindStatus == 0 || bindStatus == 1) {
                state.append(getString(R.string.care_state));
            } else {
                state.append(getString(R.string.care_offline));
            }
        }
        String bindState = state.toString();
        // An empty result (no usable device name and a "default" version) hides the view with
        // INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(bindState)) {
            stateView.setText(bindState);
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.INVISIBLE);
        }

        final Bitmap bitmap = CommonUtils.decodeBitmap(account.getIcon());
        CommonUtils.drawHeaderBoundary(context, iconView, bitmap, R.color.boundary_color);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001137);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before loadAccountInfo, which passes it to drawHeaderBoundary.
        context = this;
        Intent intent = getIntent();
        // The extra is checked before any report or database access; a missing or empty id closes
        // the page.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("intent_user_id"))) {
            Logger2.error(TAG, "intent or extra studentId null.");
            finish();
            return;
        }
        userId = intent.getStringExtra("intent_user_id");
        ReporterUtils.reportCode(800001136);
        loadAccountInfo();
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
