/*
 * Shows two switches, grayscale (stored as "saturation_status") and app limit, whose on/off state
 * lives in the BedtimeProviderHelper store, keyed by context, user id and last selected account.
 * onCreate must run first: it loads the account keys, gets the store singleton and initializes its
 * bedtime table before any switch is read. refreshSwitches copies stored values into the switches.
 * Toggling a switch stores 1 or 0, reports an event with that status, and then asks a hosting
 * DeactivationTimeActivity to regenerate its strategy.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.ui.activity.DeactivationTimeActivity;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;

/**
 * 停用功能开关界面fragment
 */
public class DeactivationSwitchFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DeactivationSwitchFragment";

    /**
     * 应用限制开关
     */
    private HwSwitch appLimitSwitch;

    /**
     * 灰度化开关
     */
    private HwSwitch graySwitch;

    /**
     * 开关状态的数据接口
     */
    private BedtimeProviderHelper settingsStore;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 上一次选择的账号
     */
    private String lastSelectedAccount;

    /**
     * Only a stored value of 1 counts as on in refreshSwitches; any other value shows the switch
     * off.
     */
    private int getAppLimitStatus() {
        return settingsStore.querySwitchStatus(context, userId, lastSelectedAccount,
                "applimit_status");
    }

    private int getSaturationStatus() {
        return settingsStore.querySwitchStatus(context, userId, lastSelectedAccount,
                "saturation_status");
    }

    /**
     * 加载账号信息
     */
    private void loadAccountInfo() {
        // 读取上一次选择的账号
        lastSelectedAccount = SharedPreferencesUtils.getStringValue(context,
                "my_last_selected_account");
        // userId keeps its previous value (null on first load) when no account info exists, and
        // the store calls then receive that value.
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
    }

    /**
     * 初始化视图
     *
     * @param view Fragment对应的视图
     */
    private void initViews(View view) {
        graySwitch = view.findViewById(R.id.switch_gray);
        appLimitSwitch = view.findViewById(R.id.switch_app_limit);
        // Both switch fields must be assigned before this call, because refreshSwitches
        // dereferences both.
        refreshSwitches();
        graySwitch.setOnCheckedChangeListener(this);
        appLimitSwitch.setOnCheckedChangeListener(this);

        HwTextView tvSummary = view.findViewById(R.id.tv_summary_app_limit);
        // Devices without voice capability get the tablet wording of the app-limit summary.
        if (CommonUtils.hasVoiceCapability(context)) {
            // 有通话能力，显示手机样式的内容
            tvSummary.setText(R.string.new_deactivation_time_forbid_app_2);
        } else {
            // 无通话能力，显示平板样式的内容
            tvSummary.setText(R.string.new_deactivation_time_forbid_app_tablet_2);
        }
    }

    /**
     * 应用限制开关状态改变触发的动作
     *
     * @param isChecked 开关当前状态
     */
    private void onAppLimitSwitchChanged(boolean isChecked) {
        Logger2.info(TAG, "onAppLimitSwitchChanged -> isChecked: " + isChecked);
        // Maps true to 1 and false to 0, the same encoding refreshSwitches compares against.
        saveAppLimitStatus(isChecked ? 1 : 0);
    }

    /**
     * 灰度化开关状态改变触发的动作
     *
     * @param isChecked 开关当前状态
     */
    private void onGraySwitchChanged(boolean isChecked) {
        Logger2.info(TAG, "onGraySwitchChanged -> isChecked: " + isChecked);
        saveSaturationStatus(isChecked ? 1 : 0);
    }

    /**
     * 更新所有开关的状态,和数据库中保持一致. Also called by DeactivationTimeActivity when a fetched strategy
     * may have changed the bedtime table while this fragment was showing.
     */
    public void refreshSwitches() {
        // Detaching must come before setChecked and reattaching after it; otherwise the
        // programmatic change would run onCheckedChanged and store and report a value the user
        // never chose.
        graySwitch.setOnCheckedChangeListener(null);
        appLimitSwitch.setOnCheckedChangeListener(null);
        graySwitch.setChecked(getSaturationStatus() == 1);
        appLimitSwitch.setChecked(getAppLimitStatus() == 1);
        graySwitch.setOnCheckedChangeListener(this);
        appLimitSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 保存应用限制状态到数据库中
     *
     * @param open 1表示打开,0表示关闭
     */
    private void saveAppLimitStatus(int open) {
        // The value is written to the store first, then reported with "status" as "1" or "0".
        settingsStore.updateApplimitStatus(context, userId, lastSelectedAccount, open);
        LinkedHashMap<String, String> param = ReporterUtils.newParams();
        param.put("status", String.valueOf(open));
        ReporterUtils.reportMap(800001227, param);
    }

    /**
     * 保存灰度化状态到数据库中
     *
     * @param open 1表示打开,0表示关闭
     */
    private void saveSaturationStatus(int open) {
        settingsStore.updateSaturationStatus(context, userId, lastSelectedAccount, open);
        LinkedHashMap<String, String> param = ReporterUtils.newParams();
        param.put("status", String.valueOf(open));
        ReporterUtils.reportMap(800001226, param);
    }

    /**
     * 通知所在的Activity开关状态已改变
     */
    private void notifyActivity() {
        // getActivity() is null once the fragment is detached; instanceof is then false and
        // nothing is notified.
        FragmentActivity activity = getActivity();
        if (activity instanceof DeactivationTimeActivity) {
            ((DeactivationTimeActivity) activity).regenerateStrategy();
        }
    }

    /**
     * 开关状态改变监听器
     *
     * @param buttonView 开关View
     * @param isChecked  当前开关状态，true代表开，false代表关
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            Logger2.error(TAG, "onCheckedChanged -> buttonView is null");
            return;
        }
        int buttonId = buttonView.getId();
        // Dispatch is by view id, so the two switches must have different ids in the layout.
        if (buttonId == graySwitch.getId()) {
            onGraySwitchChanged(isChecked);
            // The host is notified only after the new value has been stored.
            notifyActivity();
        } else if (buttonId == appLimitSwitch.getId()) {
            onAppLimitSwitchChanged(isChecked);
            notifyActivity();
        } else {
            Logger2.debug(TAG, "onCheckedChanged -> unkown buttonView");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for every store call and preference read.
        context = getActivity();
        loadAccountInfo();
        settingsStore = BedtimeProviderHelper.getInstance();
        // Initializes the table with the account keys loaded just above, so loadAccountInfo must
        // run first.
        settingsStore.initBedtimeTable(context, userId, lastSelectedAccount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no inflater no view is created, and initViews never runs.
        if (inflater == null) {
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_deactivation_switch, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are detached while the switches are synced, so the stored value is shown
        // without being written back, reported or sent to the activity.
        refreshSwitches();
    }

}
