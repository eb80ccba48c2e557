/*
 * A guide step that configures rest reminders through RestReminderManager: a single-use time, an
 * interval, and a five-minute delay switch. initOptions turns two four-entry value arrays into
 * plural labels. initUseTimeViews then shows the label at each index stored in the manager, so it
 * must run after initOptions. Each dialog keeps the tapped choice in a field and writes it to the
 * manager only on confirm; the delay switch writes its value at once. The left button clears the
 * flag and restores the reminder defaults, and the right button sets the flag and turns reminders
 * on. Both move the hosting ContractGuideActivity to step 2 with navigateStepWithPreparation,
 * without any binding check.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.ui.activity.ContractGuideActivity;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 休息提醒配置向导
 */
public class RestReminderFragment extends Fragment {

    private HwImageView guideIcon = null;

    private HwTextView titleText = null;

    private HwButton leftButton = null;

    private HwButton rightButton = null;

    private View singleUseTimeView = null;

    private HwTextView singleUseTitle = null;

    private HwTextView singleUseSummary = null;

    private HwTextView singleUseRateText = null;

    private View intervalUseTimeView = null;

    private HwTextView intervalUseTitle = null;

    private HwTextView intervalUseRateText = null;

    private HwTextView delayTitle = null;

    private HwTextView delaySummary = null;

    private HwSwitch delaySwitch = null;

    /**
     * Must have exactly four entries, as must singleValues: initOptions fills two four-slot arrays
     * using this array's length as the bound.
     */
    private int[] intervalValues = new int[] {
            20, 30, 45, 60
    };

    private int[] singleValues = new int[] {
            5, 10, 15, 20
    };

    private String[] singleUseOptions = null;

    private String[] intervalOptions = null;

    // 保存AlertDialog中选中的项
    private int singleUseIndex;// AlertDialog’s  Single list selected index.

    /**
     * Holds the choice pending in the interval dialog; it reaches the manager only on confirm. A
     * cancelled choice is dropped because showIntervalDialog reloads the index from the manager
     * before opening.
     */
    private int intervalIndex;

    /**
     * Filled by loadAccount and used only as the key for the rest-reminder flag.
     */
    private String accountName;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            switch (view.getId()) {
                // The two rows open their pickers; the step buttons below share this listener with
                // the activity's buttons.
                case R.id.single_use_time_view:
                    showSingleUseDialog();
                    break;
                case R.id.interval_use_time_view:
                    showIntervalDialog();
                    break;
                case R.id.step_left:
                    CommonUtils.setContractRestReminderFlag(getActivity(),
                            accountName, false);
                    // Runs after the flag is cleared, so skipping this step leaves reminders
                    // switched off with default values.
                    resetDefaultSetting();
                    if (getActivity() instanceof ContractGuideActivity) {
                        ((ContractGuideActivity) getActivity())
                                .navigateStepWithPreparation(2, false, true,
                                        false);
                    }
                    break;
                case R.id.step_right:
                    CommonUtils.setContractRestReminderFlag(getActivity(),
                            accountName, true);
                    // Confirming turns the reminder on, using whatever indexes and delay value
                    // were already saved through the dialogs and switch.
                    RestReminderManager.getInstance()
                            .setRestReminderSwitchStatus(true);
                    if (getActivity() instanceof ContractGuideActivity) {
                        ((ContractGuideActivity) getActivity())
                                .navigateStepWithPreparation(2, false, true,
                                        false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the account key from the same preference as the other guide steps, so all of them act
     * on the same account.
     */
    private void loadAccount(){
        accountName = SharedPreferencesUtils.getStringValue(getActivity(),
                "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            accountInfo.getUserId();
        }
    }

    /**
     * 初始化延时5分钟
     *
     * @param view 布局view
     */
    private void initDelayView(View view) {
        // The same literal 5 is passed as the format argument to both the title and the summary
        // strings.
        delayTitle = view.findViewById(R.id.tv_time_delay_title);
        delayTitle.setText(
                getResources().getString(R.string.five_minutes_delay_title,
                        5));
        delaySummary = view.findViewById(R.id.tv_time_delay_summary);
        delaySummary.setText(getResources().getString(
                R.string.five_minutes_delay_tips_text,
                5));
        delaySwitch = view.findViewById(R.id.time_delay_switch);
        final RestReminderManager manager = RestReminderManager.getInstance();
        boolean isFiveMinutesDelay = manager.isFiveMinutesDelay();
        // The stored value is applied before the listener is attached, so the initial state does
        // not write back to the manager.
        delaySwitch.setChecked(isFiveMinutesDelay);
        delaySwitch
                .setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton compoundButton,
                                    boolean isChecked) {
                                // Changes are saved as soon as the switch is toggled, without any
                                // confirm step.
                                manager.setFiveMinutesDelay(isChecked);
                                Logger2.info(
                                        "ContractRestReminderFragment",
                                        "initFiveMinutesDelayView, "
                                                + "onCheckedChanged: "
                                                + isChecked);
                            }
                        });
    }

    /**
     * 初始化连续和累计时间数组
     */
    private void initOptions() {
        // 初始化数组
        singleUseOptions = new String[4];// 定义一个String数组用来显示列表
        intervalOptions = new String[4];
        for (int i = 0; i < intervalValues.length; i++) {
            singleUseOptions[i] = getResources().getQuantityString(
                R.plurals.left_min, intervalValues[i], intervalValues[i]);
            intervalOptions[i] = getResources().getQuantityString(
                R.plurals.left_min, singleValues[i], singleValues[i]);
        }
    }

    /**
     * The indexes come from the manager and are used directly as array positions, so they must be
     * 0 to 3. Example: a stored index of 2 shows the third label. This is why initOptions must run
     * first.
     */
    private void initUseTimeViews(View view) {
        singleUseTimeView = view
                .findViewById(R.id.single_use_time_view);
        singleUseTitle = view.findViewById(R.id.tv_single_use_title);
        singleUseSummary = view.findViewById(R.id.tv_single_use_summary);
        singleUseRateText = view
                .findViewById(R.id.single_use_rate_content);

        intervalUseTimeView = view.findViewById(R.id.interval_use_time_view);
        intervalUseTitle = view.findViewById(R.id.tv_interval_use_title);
        intervalUseRateText = view
                .findViewById(R.id.interval_use_rate_content);

        singleUseTitle.setText(getString(R.string.single_use_time_title));
        singleUseSummary.setText(getString(R.string.single_use_time_tips_text));
        intervalUseTitle
                .setText(getString(R.string.interval_rest_time_title));

        RestReminderManager manager = RestReminderManager.getInstance();
        singleUseIndex = manager.getSingleUseTimeIndex();
        intervalIndex = manager.getIntervalUseTimeIndex();

        singleUseRateText.setText(singleUseOptions[singleUseIndex]);
        intervalUseRateText.setText(intervalOptions[intervalIndex]);

        singleUseTimeView.setOnClickListener(clickListener);
        intervalUseTimeView.setOnClickListener(clickListener);
    }


    /**
     * Index 2 selects the third of the four options in each list, and the delay switch is turned
     * back on; the switch on screen is not updated here.
     */
    private void resetDefaultSetting() {
        RestReminderManager manager = RestReminderManager.getInstance();
        // 将休息提醒的开关关掉
        manager.setRestReminderSwitchStatus(false);
        // 恢复默认值
        manager.setSingleUseTimeIndex(2);
        manager.setIntervalUseTimeIndex(2);
        manager.setFiveMinutesDelay(true);
        Logger2.info("ContractRestReminderFragment",
                "restReminder resetDefaultSetting.");
    }

    /**
     * The index is reloaded from the manager so that a previously cancelled choice is not
     * preselected. Each tap only updates intervalIndex; confirm updates the row label and saves
     * the index, and cancel saves nothing.
     */
    private void showIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.interval_rest_time_title);
        RestReminderManager manager = RestReminderManager.getInstance();
        intervalIndex = manager.getIntervalUseTimeIndex();
        builder.setSingleChoiceItems(intervalOptions, intervalIndex,
                (dialog, which) -> {
                    intervalIndex = which;
                });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intervalUseRateText.setText(intervalOptions[intervalIndex]);
                RestReminderManager.getInstance().setIntervalUseTimeIndex(intervalIndex);
                Logger2.info("ContractRestReminderFragment",
                        "set interval use time, index is: " + intervalIndex);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works like showIntervalDialog but for the single-use time: the stored index is preselected,
     * taps update singleUseIndex, and only confirm writes the label and the manager.
     */
    private void showSingleUseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.single_use_time_title);
        singleUseIndex = RestReminderManager.getInstance()
                .getSingleUseTimeIndex();
        builder.setSingleChoiceItems(singleUseOptions, singleUseIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        singleUseIndex = which;
                    }
                });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                singleUseRateText.setText(singleUseOptions[singleUseIndex]);

                RestReminderManager.getInstance()
                        .setSingleUseTimeIndex(singleUseIndex);
                Logger2.info("ContractRestReminderFragment",
                        "set single use time, index is: " + singleUseIndex);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null inflater means no view is returned and onViewCreated never sets up the controls.
        if (inflater == null) {
            return null;
        }

        return inflater.inflate(R.layout.guide_step_rest_reminder, container, false);
    }

    /**
     * Unlike the other guide steps, nothing is reloaded here; resuming only puts back this step's
     * shared header icon, title and left-button text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (guideIcon != null) {
            guideIcon.setBackground(
                getActivity().getDrawable(R.drawable.ic_rest_reminder));
        }
        if (titleText != null) {
            titleText.setText(R.string.rest_reminder_title);
        }
        if (leftButton != null) {
            leftButton.setText(R.string.not_set_temp);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        // Without a view none of the controls can be bound, so setup is skipped entirely.
        if (view == null) {
            return;
        }

        super.onViewCreated(view, savedInstanceState);
        guideIcon = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        leftButton = getActivity().findViewById(R.id.step_left);
        rightButton = getActivity().findViewById(R.id.step_right);
        rightButton.setText(R.string.btn_confirm);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        guideIcon.setBackground(
            getActivity().getDrawable(R.drawable.ic_rest_reminder));
        titleText.setText(R.string.rest_reminder_title);
        // The order matters: initOptions builds the labels that initUseTimeViews indexes.
        // loadAccount comes last but still runs before any button click can use accountName.
        initOptions();
        initUseTimeViews(view);
        initDelayView(view);
        loadAccount();
    }
}
