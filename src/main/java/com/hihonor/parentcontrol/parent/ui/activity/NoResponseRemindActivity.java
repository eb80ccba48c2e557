/*
 * Settings screen for a reminder that fires after no response, with a master switch, a choice
 * between a default time of 18:00 and a custom time picked in a dialog, an enforce-reminder switch
 * confirmed by a dialog, and a beep preview. Each change is written to the NoResponseConfig
 * singleton. Switch and time changes also call generateStrategy, which builds a PDU from the hour,
 * minute and defaultFlag fields and the master switch state. It sends the PDU for the account read
 * from shared preferences, but only when it differs. showLoading inflates the layout and runs the
 * init steps; onCreate creates the media presenter that the beep click and onPause use.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.NoResponseConfig;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.datastructure.NoResponseRemindInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.NoResponseRemindPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayListener;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayPresenter;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.ui.view.ParentTimePicker;
import com.hihonor.parentcontrol.parent.ui.view.ParentTimePickerDialog;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * no app use remind Timing setting activity
 */
public class NoResponseRemindActivity extends StrategyActivity implements MediaPlayListener, View.OnClickListener {
    private static final String TAG = "NoResponseRemindActivity";

    private HwTextView titleView;
    private HwSwitch noResponseSwitch;

    private View settingTitleView;
    private HwTextView settingTitleText;
    private View noResponseSettingView;
    private HwRadioButton defaultTimeRadio;
    private HwTextView defaultTimeText;
    private HwRadioButton customTimeRadio;
    private View customPickView;
    private View customPickDivider;
    private HwTextView customPickTitle;
    private HwTextView customTimeText;

    private HwTextView enforceRemindTitle;
    private HwTextView enforceRemindSummary;
    private HwSwitch enforceRemindSwitch;

    /**
     * Hour, minute and default flag mirror the config. fetchStrategy reads them, so each path must
     * update them before calling generateStrategy. While defaultFlag is true they are held at
     * 18:00.
     */
    private int hour;
    private int minute;
    private boolean defaultFlag;
    private String accountName;
    private AlertDialog enforceDialog;
    private MediaPlayPresenter audioPlayerHelper;
    private HwImageView listenBeepIcon;
    private ParentTimePickerDialog.TimePickerActionListener timePickerListener;

    /**
     * Only a return code of 0 counts as success. Any other value is logged and reported as false.
     */
    private final IntPredicate strategyCallback = retCode -> {
        Logger2.debug(TAG, "generate strategy retCode : " + retCode);
        if (retCode == 0) {
            Logger2.debug(TAG, "generate strategy success");
            return true;
        } else {
            Logger2.debug(TAG, "generate strategy failed");
            return false;
        }
    };

    /**
     * Picks plural forms by quantity. For example, hour 2 and minute 30 give the hour_min string
     * with both parts, while hour 2 and minute 0 give only the hour string.
     */
    private void updateHourText() {
        String hourStr = getResources().getQuantityString(R.plurals.hour, hour, hour);
        String minuteStr = null;
        if(0 != minute) {
            minuteStr = getResources().getQuantityString(R.plurals.min, minute, minute);
            customTimeText.setText(getResources()
                   .getString(R.string.hour_min, hourStr, minuteStr));
        }else{
            customTimeText.setText(hourStr);
        }
    }

    private void showCustomTimePicker() {
        ParentTimePickerDialog dialog = new ParentTimePickerDialog(this, timePickerListener);
        dialog.setTitleText(getResources().getString(R.string.custom_time_radio_text));
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by touching outside or pressing back while defaultFlag is still true means no
        // custom time was ever confirmed. selectDefaultTime then moves the radios back from custom
        // to default.
        dialog.setOnCancelListener(dialogInterface -> {
            if (defaultFlag) {
                selectDefaultTime();
            } });
        ParentTimePicker timePicker = dialog.getTimePicker();
        // Opens the picker at the current hour and minute, which is 18:00 when the default is in
        // use.
        if (null != timePicker) {
            timePicker.setTime(hour, minute);
        }
        dialog.show();
    }

    /**
     * This only changes the UI and opens the picker. Nothing is saved, and defaultFlag stays as it
     * was until the picker's positive button is clicked.
     */
    private void selectCustomTime() {
        if (defaultTimeRadio.isChecked()) {
            defaultTimeRadio.setChecked(false);
            customTimeRadio.setChecked(true);
            customPickView.setVisibility(View.VISIBLE);
            customPickDivider.setVisibility(View.VISIBLE);
            showCustomTimePicker();
        }
    }

    private void selectDefaultTime() {
        // Does nothing if default is already selected. Otherwise it resets to 18:00 in both the
        // config and the fields, then sends a new strategy.
        if (customTimeRadio.isChecked()) {
            defaultTimeRadio.setChecked(true);
            customTimeRadio.setChecked(false);
            customPickView.setVisibility(View.GONE);
            customPickDivider.setVisibility(View.GONE);
            customTimeText.setVisibility(View.GONE);
            NoResponseConfig.getInstance().setTimeHour(18);
            NoResponseConfig.getInstance().setTimeMinute(0);
            NoResponseConfig.getInstance().setDefaultFlag(true);
            defaultFlag = true;
            hour = 18;
            minute = 0;
            generateStrategy();
        }
    }

    private void initEnforceDialog() {
        // The dialog is built once and reused each time the enforce switch is turned on.
        if (enforceDialog == null) {
            enforceDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.enforce_remind_dialog_title)
                    .setMessage(R.string.no_action_enforce_remind_dialog_message)
                    .setPositiveButton(R.string.enforce_remind_dialog_start, (dialog, which) -> {
                        // The switch is normally already on here, because turning it on is what
                        // opens the dialog. That means no change event fires, so the config is
                        // written directly.
                        enforceRemindSwitch.setChecked(true);
                        NoResponseConfig.getInstance().setEnforceRemindSwitch(true);
                        ReporterUtils.reportCode(800001353);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // Unchecking fires the switch listener, which itself saves false and
                        // reports the same code. The code is reported here only when the switch
                        // was already off, so it is sent once either way.
                        boolean wasChecked = enforceRemindSwitch.isChecked();
                        enforceRemindSwitch.setChecked(false);
                        NoResponseConfig.getInstance().setEnforceRemindSwitch(false);
                        if (!wasChecked) {
                            ReporterUtils.reportCode(800001354);
                        }
                    })
                    .create();
            // Any dismissal, including back or touching outside, resets the switch to the stored
            // value. A switch left on without confirmation goes back off.
            enforceDialog.setOnDismissListener(dialog -> {
                    boolean enforceSwitch = NoResponseConfig.getInstance().getCurrentEnforceRemindSwitch(false);
                    enforceRemindSwitch.setChecked(enforceSwitch);
                } );
        }
    }

    private void initTimePickerListener() {
        if (timePickerListener == null) {
            timePickerListener = new ParentTimePickerDialog.TimePickerActionListener() {
                @Override
                public void onPositiveClick(ParentTimePicker picker) {
                    // The picked time becomes the custom time: it is shown, saved with defaultFlag
                    // false, and sent.
                    hour = picker.getHour();
                    minute = picker.getMinute();
                    updateHourText();
                    customTimeText.setVisibility(View.VISIBLE);
                    NoResponseConfig.getInstance().setTimeHour(hour);
                    NoResponseConfig.getInstance().setTimeMinute(minute);
                    NoResponseConfig.getInstance().setDefaultFlag(false);
                    defaultFlag = false;
                    generateStrategy();
                }

                @Override
                public void onNegativeClick(ParentTimePicker picker) {
                    // Declining while no custom time has been confirmed reverts to the default,
                    // just as cancelling the dialog does.
                    if (defaultFlag) {
                        selectDefaultTime();
                    } }
            };
        }
    }

    private void generateStrategy() {
        // The trace id is created before the task is submitted. fetchStrategy runs through the
        // thread pool and its result goes to the second lambda. There, isStrategyChanged stops an
        // unchanged strategy from being sent again.
        String traceId = TraceIdGenerator.generate();
        ThreadPoolManager.getInstance().submitTask(
                this::fetchStrategy, strategy -> {
                    if (isStrategyChanged(strategy)) {
                        StrategyRequestClient.getInstance().sendStrategy(
                                accountName, strategy, strategyCallback, true, traceId);
                    } else {
                        Logger2.warn(TAG, "generateStrategy strategy not changed");
                    } });
    }

    private void loadSelectedAccount() {
        // Sets the account that generateStrategy sends to. showLoading loads it after the
        // listeners are attached.
        accountName = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
    }

    private void initEnforceRemind() {
        enforceRemindTitle.setText(R.string.enforce_remind_title);
        enforceRemindSummary.setText(R.string.enforce_remind_summary);
        // The stored value is applied before the listener is attached, so restoring the saved
        // state does not open the dialog. The dialog is built before the listener, which shows it.
        boolean enforceSwitch = NoResponseConfig.getInstance().getCurrentEnforceRemindSwitch(false);
        enforceRemindSwitch.setChecked(enforceSwitch);
        initEnforceDialog();
        enforceRemindSwitch.setOnCheckedChangeListener(
            (buttonView, isChecked) ->  {
                // Turning the switch on only opens the confirmation dialog. The config is updated
                // later, by the dialog's buttons or its dismiss listener.
                if (isChecked) {
                    enforceDialog.show();
                } else {
                    NoResponseConfig.getInstance().setEnforceRemindSwitch(false);
                    ReporterUtils.reportCode(800001354);
                } } ); }

    private void initListenBeep() {
        View view = findViewById(R.id.listen_beep_view);
        HwTextView textView = view.findViewById(R.id.tv_title);
        listenBeepIcon = view.findViewById(R.id.iv_icon);
        textView.setText(R.string.listen_beep_title);
        listenBeepIcon.setContentDescription(getString(R.string.try_listen_prompt));
        listenBeepIcon.setImageResource(R.drawable.ic_play_norm);
        // Taps go to onClick, matched by the iv_icon id.
        listenBeepIcon.setOnClickListener(this);
    }

    private void initNoResponseSwitch() {
        titleView.setText(R.string.no_response_remind_title);
        defaultTimeText.setText(getResources()
                .getString(R.string.default_time_radio_text, 18));
        // The switch is on when no value is stored. It is set before the listener so that startup
        // sends no report and no strategy.
        boolean switchChecked = NoResponseConfig.getInstance().getSwitch(true);
        noResponseSwitch.setChecked(switchChecked);
        noResponseSettingView.setVisibility(switchChecked ? View.VISIBLE : View.GONE);
        noResponseSwitch.setOnCheckedChangeListener(
            (buttonView, isChecked) ->  {
                if (isChecked) {
                    ReporterUtils.reportCode(800001346);
                } else {
                    ReporterUtils.reportCode(800001347);
                }
                // Hides or shows the time settings, saves the state, and sends a strategy that
                // includes the new switch state through fetchStrategy.
                noResponseSettingView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                NoResponseConfig.getInstance().setSwitch(isChecked);
                generateStrategy();
            } );
    }

    private void initNoResponseSetting() {
        settingTitleText.setText(R.string.no_response_setting_text);
        hour = NoResponseConfig.getInstance().getTimeHour(18);
        minute = NoResponseConfig.getInstance().getTimeMinute(0);
        // In default mode, hour and minute are forced to 18:00 whatever is stored. In custom mode,
        // the stored time is shown.
        defaultFlag = NoResponseConfig.getInstance().getDefaultFlag(true);
        if (defaultFlag) {
            defaultTimeRadio.setChecked(true);
            customTimeRadio.setChecked(false);
            customPickView.setVisibility(View.GONE);
            customPickDivider.setVisibility(View.GONE);
            customTimeText.setVisibility(View.GONE);
            hour = 18;
            minute = 0;
        } else {
            defaultTimeRadio.setChecked(false);
            customTimeRadio.setChecked(true);
            customPickView.setVisibility(View.VISIBLE);
            customPickDivider.setVisibility(View.VISIBLE);
            updateHourText();
            customTimeText.setVisibility(View.VISIBLE);
        }

        customPickTitle.setText(R.string.custom_time_title);
        // The listener must exist before the picker can open, because showCustomTimePicker passes
        // it to the dialog.
        initTimePickerListener();
        customPickView.setOnClickListener(v -> {
                showCustomTimePicker();
         } );
        defaultTimeRadio.setOnClickListener(this);
        customTimeRadio.setOnClickListener(this);
    }

    @Override
    public void onStateChanged(int playState) {
        // 1001 is the playing state; every other state shows the play icon
        if (playState != 1001) {
            listenBeepIcon.setImageResource(R.drawable.ic_play_norm);
        } else {
            listenBeepIcon.setImageResource(R.drawable.ic_pause_norm);
        } }

    @Override
    protected StrategyPdu fetchStrategy() {
        NoResponseRemindInfo noResponseRemindInfo = new NoResponseRemindInfo();
        // The switch state is read from the view, while the time and mode come from the fields.
        noResponseRemindInfo.setNoResponseSwitchStatus(noResponseSwitch.isChecked());
        noResponseRemindInfo.setNoResponseTimeHour(hour);
        noResponseRemindInfo.setNoResponseTimeMinute(minute);
        noResponseRemindInfo.setNoResponseDefaultFlag(defaultFlag);
        NoResponseRemindPdu pdu = new NoResponseRemindPdu();
        pdu.setNoResponseRemindInfo(noResponseRemindInfo);
        return pdu; }

    @Override
    public void showLoading() {
        // Views are looked up before the init calls, which use them. The order of the init calls
        // sets each view's state before its listener is attached.
        setContentView(R.layout.activity_no_response_remind);

        View titleLayout = findViewById(R.id.no_response_remind_view);
        titleView = titleLayout.findViewById(R.id.tv_title);
        noResponseSwitch = titleLayout.findViewById(R.id.switch_button);

        settingTitleView = findViewById(R.id.tv_no_response_setting);
        settingTitleText = settingTitleView.findViewById(R.id.title_left);

        noResponseSettingView = findViewById(R.id.no_response_setting_view);
        defaultTimeRadio = findViewById(R.id.radio_choose_default_time);
        defaultTimeText = findViewById(R.id.default_time_radio_text);
        customTimeRadio = findViewById(R.id.radio_choose_custom_time);
        customPickView = findViewById(R.id.custom_pick_view);
        customPickDivider = findViewById(R.id.custom_pick_divider);
        customPickTitle = customPickView.findViewById(R.id.tv_title);
        customTimeText = customPickView.findViewById(R.id.tv_Secondary);

        View enforceRemindView = findViewById(R.id.enforce_remind_view);
        enforceRemindTitle = enforceRemindView.findViewById(android.R.id.title);
        enforceRemindSummary = enforceRemindView.findViewById(android.R.id.summary);
        enforceRemindSwitch = enforceRemindView.findViewById(R.id.two_line_switch);
        // initNoResponseSwitch runs before initNoResponseSetting, so hour and minute are still
        // unset here. The switch listener only reads them on a later user action.
        initNoResponseSwitch();
        initListenBeep();
        initNoResponseSetting();
        initEnforceRemind();
        loadSelectedAccount();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.warn(TAG, "onClick view is null.");
            return; }
        // The radio handlers do nothing when their option is already selected.
        switch (view.getId()) {
            case R.id.radio_choose_default_time:
                selectDefaultTime();
                break;

            case R.id.radio_choose_custom_time:
                selectCustomTime();
                break;

            case R.id.iv_icon:
                // audioPlayerHelper is created in onCreate, before any click can arrive.
                audioPlayerHelper.startRing(this, ProtectionMode.NO_ACTION.getSoundResId());
                break;

            default:
                break; } }

    @Override
    public void setTheme(int resId) {
        // resId is ignored. A theme is applied only when VersionCompat gives something other than
        // sdkVersionCode; otherwise none is set here.
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        } }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlayerHelper = new MediaPlayPresenter();
        // Registering as a listener makes onStateChanged switch the beep icon between play and
        // pause.
        audioPlayerHelper.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayerHelper.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview sound when the screen leaves the foreground.
        audioPlayerHelper.stopRing();
    }
}
