/*
 * Provides the shared editing screen for a deactivation time rule. It reads the rule and the
 * parent and student ids from the fragment arguments, shows the start time, end time and repeat
 * days, and opens a time picker or a weekday multi-choice dialog when a row is tapped. Each dialog
 * callback writes straight into the rule object and refreshes the matching summary text, so the
 * rule is the state that all dialogs share. Times are kept as minutes from midnight, and an end
 * time on the next day is stored with 1440 added. Subclasses supply saveRule and onRuleUpdated and
 * may override onDelete; save() finishes the host activity only after saveRule() succeeds, and
 * hasConflictingRule() lets them check the edited rule against the stored ones.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.hihonor.android.widget.TimePicker;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.apptime.WeekShiftUtils;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 停用时段规则详情基类
 */
public abstract class DeactivationTimeDetailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DeactivationTimeDetailFragment";

    /**
     * Selects which report code each action sends: editing an existing rule and creating a new one
     * report different codes.
     */
    protected boolean isEditMode = false;
    /**
     * Rule being edited; every dialog callback writes into it directly. The end time can be above
     * 1440 when it falls on the next day.
     */
    protected DeactivationTimeRule rule;
    /**
     * Stays null when the fragment has no arguments; used with studentId to load the stored rules
     * for the conflict check.
     */
    protected String parentId;
    protected String studentId;

    protected Context context;

    /**
     * Last dialog opened by this fragment; onDestroy dismisses it if it is still showing.
     */
    protected AlertDialog dialog;

    private HwTextView beginTimeText;
    private HwTextView endTimeText;
    private HwTextView repeatText;
    protected HwButton deleteButton;

    /**
     * Converts the rule's day list into seven flags, where day value d sets index d-1; null values
     * and values outside 1 to 7 are skipped, so a list of [1, 3, 9] sets only indices 0 and 2.
     */
    private boolean[] getRepeatDays() {
        boolean[] resultArray = new boolean[7];
        for (Integer day : rule.getDayList()) {
            if ((day != null) && (day > 0) && (day <= 7)) {
                resultArray[day - 1] = true;
            }
        }
        return resultArray;
    }

    /**
     * 时间选择对话框
     *
     * @param context 上下文
     * @param callBack 回调函数
     * @param h 小时
     * @param m 分钟
     * @param use24H 是否使用24小时格式
     * @return 时间选择对话框
     */
    private TimePickerDialog createTimePickerDialog(Context context, final TimePickerDialog.OnTimeSetListener callBack,
        int h, int m, boolean use24H) {
        // Both branches build the same dialog and differ only in which TimePicker class is
        // embedded.
        if (VersionCompat.isUseNewApi()) {
            TimePicker timePicker = new TimePicker(context);
            timePicker.setHour(h);
            timePicker.setMinute(m);
            timePicker.setIs24HourView(use24H);
            // The dialog's own hour and minute arguments are ignored; the result is read from the
            // embedded picker, because setView puts that picker in place of the dialog's built-in
            // content.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view, hour, minute) -> {
                int newHour = timePicker.getHour();
                int newMinute = timePicker.getMinute();
                if (callBack != null) {
                    callBack.onTimeSet(timePicker, newHour, newMinute);
                }
            }, h, m, use24H);
            // Horizontal padding comes from CommonUtils.getHwAttrDimenValue; top and bottom
            // padding are zero.
            timePickerDialog.setView(timePicker,
                CommonUtils.getHwAttrDimenValue(context, 33620168,
                    R.dimen.androidhnext_attr_max_padding_start),
                0, CommonUtils.getHwAttrDimenValue(context, 33620170,
                    R.dimen.androidhnext_attr_max_padding_end),
                0);
            return timePickerDialog;
        } else {
            huawei.android.widget.TimePicker timePicker = new huawei.android.widget.TimePicker(context);
            timePicker.setHour(h);
            timePicker.setMinute(m);
            timePicker.setIs24HourView(use24H);
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view, hour, minute) -> {
                int newHour = timePicker.getHour();
                int newMinute = timePicker.getMinute();
                if (callBack != null) {
                    callBack.onTimeSet(timePicker, newHour, newMinute);
                }
            }, h, m, use24H);
            timePickerDialog.setView(timePicker,
                CommonUtils.getHwAttrDimenValue(context, 33620168,
                    R.dimen.androidhnext_attr_max_padding_start),
                0, CommonUtils.getHwAttrDimenValue(context, 33620170,
                    R.dimen.androidhnext_attr_max_padding_end),
                0);
            return timePickerDialog;
        }
    }

    /**
     * 修改结束时间（结束时间可能处于明天或同一天）
     */
    private void adjustEndTime() {
        // 结束时间来确定（若为结束时间为第二天，则自动加上1440分钟）
        if (rule.getEndTime() <= rule.getStartTime()) {
            // Example: start 22:00 is 1320 and end 06:00 is 360; since 360 <= 1320 the end becomes
            // 1800, meaning 06:00 the next day. An end equal to the start becomes a full 24-hour
            // span.
            rule.setEndTime(rule.getEndTime() + 1440);
            endTimeText.setText(rule.getEndTimeString(context));
        } else if (rule.getEndTime() - rule.getStartTime() > 1440) {
            // 结束时间与开始时间相差超过一天时，减去1440分钟
            rule.setEndTime(rule.getEndTime() - 1440);
            // Example: an end already stored as 1800 with the start moved to 01:00 (60) gives a
            // 1740-minute span, so the end drops back to 360. The end text is refreshed in either
            // branch.
            endTimeText.setText(rule.getEndTimeString(context));
        }
    }

    /**
     * Fills every summary row from the rule and hides the delete button; called from onCreateView
     * after bindViews has set the view fields.
     */
    private void updateSummary() {
        beginTimeText.setText(rule.getStartTimeString());
        endTimeText.setText(rule.getEndTimeString(context));
        repeatText.setText(rule.getRepeatString(context));
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Caches the summary views and routes taps on the three rows and the delete button to onClick;
     * it must run before updateSummary or any dialog callback touches the text views.
     */
    private void bindViews(View root) {
        beginTimeText = (HwTextView) root.findViewById(R.id.tv_summary_begin_time);
        endTimeText = (HwTextView) root.findViewById(R.id.tv_summary_end_time);
        repeatText = (HwTextView) root.findViewById(R.id.tv_summary_repeat);
        deleteButton = (HwButton) root.findViewById(R.id.btn_delete);
        root.findViewById(R.id.row_begin_time).setOnClickListener(this);
        root.findViewById(R.id.row_end_time).setOnClickListener(this);
        root.findViewById(R.id.row_repeat).setOnClickListener(this);
        root.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    /**
     * Enables the confirm button only when at least one day flag is true, so a rule cannot be
     * confirmed with no repeat day. It returns without change if the dialog is null or not
     * showing, the array is null, or the button is missing.
     */
    private void updatePositiveButtonState(final AlertDialog alertDialog, final boolean[] repeatArray) {
        if ((alertDialog == null) || !alertDialog.isShowing()) {
            return;
        }

        if (repeatArray == null) {
            return;
        }

        Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveBtn == null) {
            return;
        }

        boolean isChecked = false;
        for (boolean isDaySelected : repeatArray) {
            if (isDaySelected) {
                isChecked = true;
                break;
            }
        }

        if (isChecked) {
            positiveBtn.setEnabled(true);
        } else {
            positiveBtn.setEnabled(false);
        }
    }

    /**
     * Opens the picker preset to the current start, e.g. 1320 minutes shows 22:00. On confirm it
     * stores hour*60+minute and re-runs adjustEndTime so the end stays after the new start.
     */
    private void showBeginTimePicker() {
        ReporterUtils.reportCode(isEditMode ? 800001306 : 800001296);
        int hour = rule.getStartTime() / 60;
        int minute = rule.getStartTime() % 60;
        TimePickerDialog timePickerDialog =
            createTimePickerDialog(context, (view, hourOfDay, pickedMinute) -> {
                ReporterUtils.reportCode(isEditMode ? 800001308 : 800001298);
                rule.setStartTime((hourOfDay * 60) + pickedMinute);
                beginTimeText.setText(rule.getStartTimeString());
                adjustEndTime();
            }, hour, minute, true);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.btn_cancel), (dialog, which) -> {
                ReporterUtils.reportCode(isEditMode ? 800001307 : 800001297);
            });
        timePickerDialog.setTitle(R.string.time_section_begin_time);
        timePickerDialog.show();
        dialog = timePickerDialog;
    }

    private void showEndTimePicker() {
        ReporterUtils.reportCode(isEditMode ? 800001309 : 800001299);
        // The end may be stored past 1440 for a next-day end, so it is reduced modulo 1440 first:
        // 1800 becomes 360, shown as 06:00.
        int hour = (rule.getEndTime() % 1440) / 60;
        int minute = (rule.getEndTime() % 1440) % 60;
        TimePickerDialog timePickerDialog =
            createTimePickerDialog(context, (view, hourOfDay, pickedMinute) -> {
                ReporterUtils.reportCode(isEditMode ? 800001311 : 800001301);
                // The picked value is always same-day minutes; adjustEndTime then adds 1440 if it
                // is not after the start.
                rule.setEndTime((hourOfDay * 60) + pickedMinute);
                // 调整结束时间
                endTimeText.setText(rule.getEndTimeString(context));
                adjustEndTime();
            }, hour, minute, true);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.btn_cancel), (dialog, which) -> {
                ReporterUtils.reportCode(isEditMode ? 800001310 : 800001300);
            });
        timePickerDialog.setTitle(R.string.time_section_end_time);
        timePickerDialog.show();
        dialog = timePickerDialog;
    }

    /**
     * Shows the weekdays as a multi-choice list built from the rule's day flags. The platform
     * dialog writes each tap into repeatArray, which the confirm handler shifts back and stores in
     * the rule; cancel leaves the rule unchanged.
     */
    private void showRepeatDialog() {
        ReporterUtils.reportCode(isEditMode ? 800001312 : 800001302);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preference_repeat);

        // 注意：列表内容与checkeditem都需要调整为周一开始
        String[] displayArray = WeekShiftUtils.shiftStringWeek(
            context.getResources().getStringArray(R.array.week_hobby));
        // fixRepeatArray keeps the unshifted flags as they were when the dialog opened;
        // repeatArray is the shifted array handed to the dialog.
        final boolean[] fixRepeatArray = getRepeatDays();
        final boolean[] repeatArray = WeekShiftUtils.shiftBooleanWeek(fixRepeatArray);

        builder.setMultiChoiceItems(displayArray, repeatArray, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Logger2.debug(TAG,
                    "showRepeatSetDialog -> which=" + which + ", isChecked=" + isChecked);
                // Re-evaluates the confirm button after each tap from the live flags.
                updatePositiveButtonState(DeactivationTimeDetailFragment.this.dialog, repeatArray);
            }
        });

        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 注意：checkeditem都需要调整回星期天开始的情况
                boolean[] backRepeatArray = WeekShiftUtils.shiftBooleanWeekBack(repeatArray);
                // The rule's days change only here, on confirm, and the repeat text is refreshed
                // to match.
                rule.setSelectedDays(backRepeatArray);
                repeatText.setText(rule.getRepeatString(context));
                ReporterUtils.reportCode(isEditMode ? 800001314 : 800001304);
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReporterUtils.reportCode(isEditMode ? 800001313 : 800001303);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Sets the first confirm-button state from the flags the dialog opened with.
                updatePositiveButtonState(DeactivationTimeDetailFragment.this.dialog, fixRepeatArray);
            }
        });
        alertDialog.show();
        dialog = alertDialog;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only when the dialog was still showing; a dialog already dismissed
        // stays referenced.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        super.onDestroy();
    }

    protected void finishHost() {
        // 退出fragment所在的activity
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Refreshes the rule's sections from its current times, then loads the stored rules for this
     * parent and student and returns true on the first one that conflicts. A stored rule with the
     * same id is skipped so the edited rule is not compared with its own saved copy; no stored
     * rules gives false.
     */
    protected boolean hasConflictingRule() {
        rule.refreshSections();
        List<DeactivationTimeRule> rules =
            DeactivationTimeProviderHelper.getInstance().getRules(context, parentId, studentId);
        if (rules.isEmpty()) {
            return false;
        }
        for (DeactivationTimeRule conflictingRule : rules) {
            if ((rule.getRuleId() != conflictingRule.getRuleId()) && rule.isConflict(conflictingRule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches taps from the views registered in bindViews; any other id is only logged.
     */
    @Override
    public void onClick(View v) {
        if (null == v) {
            Logger2.error(TAG, "onClick -> view is null");
            return;
        }
        int resourceId = v.getId();
        switch (resourceId) {
            case R.id.row_begin_time:
                showBeginTimePicker();
                break;
            case R.id.row_end_time:
                showEndTimePicker();
                break;
            case R.id.row_repeat:
                showRepeatDialog();
                break;
            case R.id.btn_delete:
                onDelete();
                break;
            default:
                Logger2.warn(TAG, "onItemClick -> unkown view clicked");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // The host activity serves as the context for dialogs, text formatting and data access.
        context = getActivity();

        // Without arguments a blank rule is created and both ids stay null.
        if (getArguments() != null) {
            rule = (DeactivationTimeRule)getArguments().getParcelable("mRule");
            parentId = getArguments().getString("mParentId");
            studentId = getArguments().getString("mStudentId");
        } else {
            rule = DeactivationTimeRule.createEmptyRule();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == inflater) {
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }
        // Inflated without a parent, so no container layout params are applied.
        View root = inflater.inflate(R.layout.fragment_deactivation_time_detail, null);
        bindViews(root);
        updateSummary();
        return root;
    }

    /**
     * 保存规则
     *
     * @return 若保存成功则退出host返回true，否则返回false
     */
    public boolean save() {
        // Delegates to the subclass's saveRule and finishes the host activity only when it reports
        // success; a failed save keeps the screen open.
        Logger2.debug(TAG, "onSaveClick enter");
        boolean isSaved = saveRule();
        if (isSaved) {
            finishHost();
        }
        return isSaved;
    }

    /**
     * 保存规则
     *
     * @return 若保存成功返回true，否则返回false
     */
    protected abstract boolean saveRule();

    /**
     * 删除规则
     */
    protected void onDelete() {
    }

    /**
     * Implemented by subclasses; nothing in this class calls it.
     */
    public abstract void onRuleUpdated();

    /**
     * 上报事件
     *
     * @param eventCode 上报码
     */
    public void reportEvent(int eventCode) {
        // Sends the rule's start and end in minutes and its getDays() value as string parameters
        // under the given event code; with no rule it only logs a warning.
        if (rule == null) {
            Logger2.warn(TAG, "reportDeactivationTimeByEventId -> get null rule");
            return;
        }
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("start", String.valueOf(rule.getStartTime()));
        params.put("end", String.valueOf(rule.getEndTime()));
        params.put("repeat", String.valueOf(rule.getDays()));
        ReporterUtils.reportMap(eventCode, params);
    }
}
