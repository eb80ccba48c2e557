/*
 * Shows one bound student account and lets the parent unbind it. The header, status line and two
 * detail rows come from the locally stored binding record for the user id passed in the launching
 * intent. An unbind request is sent only after the user confirms in a dialog, the device has
 * network access, and the stored access token has been refreshed if it has expired. showLoading
 * must run before onCreate's loading steps because it inflates the layout and assigns every view
 * field they write to. On a successful unbind the callback clears that student's stored settings
 * and closes the screen.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hihonor.android.widget.ListView;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.callback.TripleArgFilter;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生端账号信息展示页面
 */
public class StudentAccountInfoActivity extends ControllerActivity {
    private static final String TAG = "StudentAccountInfoActivity";

    private Context context;

    private String userId;

    private String account;

    private String nickName;

    private HwTextView nickNameView;

    private HwImageView iconView;

    private HwTextView stateView;

    private HwButton unbindButton;

    private ListView listView;

    private huawei.android.widget.ListView listViewOld;

    /**
     * Handles the unbind result, where code 0 means success. The lambda's userId parameter shadows
     * the field and keys every cleanup call. The sticky StringEvent is removed before the new one
     * is posted, so subscribers only see the latest unbound id. Geofence settings are keyed by
     * both the signed-in parent's user id and the student id. On failure the toast is posted to
     * the main looper, the screen stays open and the error code is reported.
     */
    private TripleArgFilter unbindCallback = (int code, String userId, String unbindUserName) -> {
        Logger2.info(TAG, "onResponse ->> return code: " + code + ", unBindUsrName = "
                + StringMasker.mask(unbindUserName));
        if (code == 0) {
            ReporterUtils.reportEvent(StudentAccountInfoActivity.this, 800001131);
            EventBusHelper.removeSticky(StringEvent.class);
            EventBusHelper.postSticky(new StringEvent(userId));
            SharedPreferencesUtils.removeValue(context, userId, "APPSORDER");
            SharedPreferencesUtils.removeValue(context, userId, "ALLSORDER");
            SharedPreferencesUtils.clearUsageSettings(context, userId);
            SharedPreferencesUtils.clearPreventFraudSettings(context, userId);
            SharedPreferencesUtils.clearNoResponseSettings(context, userId);
            SharedPreferencesUtils.clearGeofenceSettings(context,
                    AccountLoginClient.getInstance().getAccountInfo().getUserId(), userId);
            // On success hideLoading finishes the activity, because the account it shows is no
            // longer bound.
            hideLoading();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(context, R.string.unbind_fail_toast, Toast.LENGTH_SHORT).show());
            LinkedHashMap<String, String> buildParams = ReporterUtils.newParams();
            buildParams.put("errorCode", String.valueOf(code));
            ReporterUtils.reportMapWithContext(this, 800001132, buildParams);
            Logger2.error(TAG, "onResponse err ->> return code: " + code);
        }
        return true;
    };

    private View.OnClickListener unbindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the unbind button opens the confirmation dialog, and a null view is ignored.
            if (view != null && view.equals(unbindButton)) {
                Logger2.error(TAG, "show unbind confirm dialog");
                ReporterUtils.reportCode(800001134);
                showUnbindDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = StudentAccountInfoActivity.this;

        Intent intent = getIntent();
        // Without a non-empty student id nothing is loaded and no list adapter is set, so the
        // screen stays on the layout showLoading inflated.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("intent_user_id"))) {
            Logger2.warn(TAG, "onCreate -> intent or extra studentId null.");
            return;
        }
        userId = intent.getStringExtra("intent_user_id");

        // Must run before setupList. buildDetailItems reads the account and nickName fields that
        // loadAccountInfo fills.
        loadAccountInfo();
        setupList();
    }

    @Override
    public void setTheme(int defaultResId) {
        // When the flag value equals sdkVersionCode, no theme is applied at all, not even
        // defaultResId. Otherwise the flag value replaces the requested theme.
        int currentThemeId = VersionCompat.getFlagThree();
        if (currentThemeId == VersionCompat.sdkVersionCode) {
            return;
        } else {
            super.setTheme(currentThemeId);
        }
    }

    /**
     * Fills the header from the binding record. If no record exists, the header views keep their
     * layout defaults and account and nickName stay null for the detail rows.
     */
    private void loadAccountInfo() {
        BindingAccount accountInfo = BindAccountDbHelper.getInstance().queryByBindingUserId(userId);
        if (accountInfo == null) {
            Logger2.error(TAG, "initData -> null accountInfo");
            return;
        }

        account = accountInfo.getUserName();

        nickName = accountInfo.getNickName();
        // With no nickname, the header shows the masked account instead.
        if (TextUtils.isEmpty(nickName)) {
            nickNameView.setText(StringMasker.mask(account));
        } else {
            nickNameView.setText(nickName);
        }

        String deviceName = accountInfo.getDeviceName();
        StringBuffer stateInfo = new StringBuffer(128);
        if (!TextUtils.isEmpty(deviceName)) {
            // Device names of 96 characters or more are left out, so only the care state can
            // appear.
            if (deviceName.length() < 96) {
                stateInfo.append(deviceName).append(" ");
            }
        }
        boolean is2C = "default".equals(accountInfo.getAppVersion());
        int accountState = accountInfo.getBindStatus();
        // Records whose app version is "default" show no care state. For other records, bind
        // status 0 or 1 shows care_state and any other status shows care_offline. For example,
        // device "Pad" with status 2 gives "Pad " followed by the care_offline text.
        if (!is2C) {
            if (accountState == 0 || accountState == 1) {
                stateInfo.append(getString(R.string.care_state));
            } else {
                stateInfo.append(getString(R.string.care_offline));
            }
        }
        String curState = stateInfo.toString();
        if (!TextUtils.isEmpty(curState)) {
            stateView.setText(curState);
            stateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the status line's space in the layout rather than collapsing it.
            stateView.setVisibility(View.INVISIBLE);
        }

        Bitmap accountIcon = CommonUtils.decodeBitmap(accountInfo.getIcon());
        CommonUtils.drawHeaderBoundary(context, iconView, accountIcon, R.color.boundary_color);
    }

    /**
     * Builds the nickname and account rows. The map keys must match fromFields in setupList().
     */
    private List<Map<String, String>> buildDetailItems() {
        List<Map<String, String>> items = new ArrayList<>();
        // Replaces an empty nickName field with the default label for the rows. loadAccountInfo
        // has already run by then, so the header still shows the masked account.
        if (TextUtils.isEmpty(nickName)) {
            nickName = getString(R.string.nick_name_default);
        }

        int itemsCount = 2;
        String[] itemTitles = {getString(R.string.student_page_nickname), getString(R.string.student_page_account)};
        String[] itemDesc = {nickName, account};
        // Produces exactly two rows in order, nickname then account. itemsCount must match the
        // length of both arrays.
        for (int i = 0; i < itemsCount; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("description", itemTitles[i]);
            map.put("description_content", itemDesc[i]);
            items.add(map);
        }

        return items;
    }

    private void setupList() {
        // use new list view
        if (VersionCompat.isUseNewApi()) {
            List<Map<String, String>> dataArray = buildDetailItems();
            String[] fromFields = {"description", "description_content"};

            int[] toId = {R.id.description, R.id.description_content};
            SimpleAdapter adapter =
                    new SimpleAdapter(this, dataArray, R.layout.student_account_infomation_item, fromFields, toId);
            listView.setAdapter(adapter);
        } else {
            // use old list view
            List<Map<String, String>> dataArray = buildDetailItems();
            String[] fromFields = {"description", "description_content"};

            int[] toId = {R.id.description, R.id.description_content};
            SimpleAdapter adapter =
                    new SimpleAdapter(this, dataArray, R.layout.student_account_infomation_item, fromFields, toId);

            listViewOld.setAdapter(adapter);
        }
    }

    @Override
    public void showLoading() {
        // Both branches inflate the same layout and wire the same views. They differ only in which
        // toolbar is tinted and which ListView type listView1 is cast to.
        if (VersionCompat.isUseNewApi()) {
            // use new list view
            setContentView(R.layout.student_account_information);
            ScreenUtils.setTranslucentStatusBar(this, getResources().getColor(R.color.color_student_info_bg));
            honorToolbar.setBackgroundResource(R.color.color_student_info_bg);
            listView = (ListView) findViewById(R.id.listView1);
            nickNameView = (HwTextView) findViewById(R.id.nickName);
            iconView = (HwImageView) findViewById(R.id.icon);
            stateView = (HwTextView) findViewById(R.id.student_state);
            unbindButton = (HwButton) findViewById(R.id.btn_unbind);
            unbindButton.setOnClickListener(unbindClickListener);
        } else {
            setContentView(R.layout.student_account_information);
            ScreenUtils.setTranslucentStatusBar(this, getResources().getColor(R.color.color_student_info_bg));
            oldToolbar.setBackgroundResource(R.color.color_student_info_bg);
            // use old list view
            listViewOld = (huawei.android.widget.ListView) findViewById(R.id.listView1);
            nickNameView = (HwTextView) findViewById(R.id.nickName);
            iconView = (HwImageView) findViewById(R.id.icon);
            stateView = (HwTextView) findViewById(R.id.student_state);
            unbindButton = (HwButton) findViewById(R.id.btn_unbind);
            unbindButton.setOnClickListener(unbindClickListener);
        }
    }

    @Override
    public void hideLoading() {
        // Guards against calling finish twice, for example when an unbind result arrives while the
        // activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 二次提示框取消按钮
     */
    private void addCancelButton(AlertDialog.Builder alertDialog) {
        // AlertDialog取消按钮
        alertDialog.setNegativeButton(getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only reports the event. The builder's default behaviour
                        // dismisses the dialog.
                        ReporterUtils.reportCode(800001135);
                    }
                });
    }

    private void addConfirmButton(AlertDialog.Builder alertDialog) {
        alertDialog.setPositiveButton(getResources().getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.error(TAG, "unbind account click");
                        // Without a connection the request is abandoned after a toast, and the
                        // user must confirm again.
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            Toast.makeText(context, R.string.alert_network_not_available, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        String token = SharedPreferencesUtils.getStringValue(StudentAccountInfoActivity.this,
                                "accessToken");
                        HwAccountHelper hwAccountHelper = new HwAccountHelper(false);
                        // refresh the access token first when needed, then unbind
                        if (hwAccountHelper.isAccessTokenExpired(token)) {
                            AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
                            hwAccountHelper.requestAccessToken(context, accountInfo,
                                    new HwAccountHelper.AccountInfoCallback() {
                                        @Override
                                        public void onAccountLoaded(AccountInfo accountInfo) {
                                            requestUnbind(userId, account);
                                        }
                                    });
                        } else {
                            requestUnbind(userId, account);
                        }
                    }
                });
    }

    /**
     * 展示解绑确认提示框
     */
    private void showUnbindDialog() {
        // The confirmation body comes from the confirm_unbind layout. The view variable named
        // token holds that layout, not an access token.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View token = inflater.inflate(R.layout.confirm_unbind, null);
        alertDialogBuilder.setView(token);
        addConfirmButton(alertDialogBuilder);
        addCancelButton(alertDialogBuilder);
        alertDialogBuilder.show();
    }

    /**
     * 解除绑定点击事件响应
     *
     * @param userId 当前点击解除绑定账号内部id
     * @param account 当前点击解除绑定账号
     */
    public void requestUnbind(String userId, String account) {
        // Each call reports the attempt and gets a fresh trace id, which is logged so the request
        // can be matched to its result. The outcome arrives later through unbindCallback.
        ReporterUtils.reportEvent(this, 800001130);
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "positiveUnbind -> requestUnbind traceId:" + traceId);
        BindRequestClient.getInstance().unbindStudent(userId, account, traceId, this.unbindCallback);
    }
}
