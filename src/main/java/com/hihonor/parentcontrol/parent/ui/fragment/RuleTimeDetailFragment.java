/*
 * Base screen for editing one daily time rule, shared by the add and edit variants. onCreate reads
 * the rule and the parent and student ids from the arguments, and onCreateView binds the summary
 * rows and fills them. A tap on a row opens a name, repeat-days or total-time dialog, which writes
 * straight into rule and refreshes that row's text. Subclasses supply saveRule and cancelEdit, and
 * saveAndClose runs saveRule and then finishes the host activity. isEditMode only picks which
 * report code each action sends, and open dialogs are kept in fields so onDestroy can dismiss
 * them.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hihonor.android.widget.TimePicker;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.WeekShiftUtils;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwedittext.widget.HwErrorTipTextLayout;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class RuleTimeDetailFragment extends Fragment implements View.OnClickListener {
    private static final String COMMA = ",";

    private static final String TAG = "RuleTimeDetailFragment";

    /**
     * Set in onCreate; saving and conflict removal read and write rules through it, keyed by
     * parentId and studentId.
     */
    protected DailyTimeRuleDbHelper database;

    /**
     * The rule being edited; every dialog changes this object in place, and nothing reaches the
     * database until saveRule runs.
     */
    protected DailyTimeRule rule;

    protected String parentId;

    protected String studentId;

    /**
     * the context of the host activity
     */
    protected Context context;

    /**
     * The name or repeat dialog shown last, kept so onDestroy can dismiss it; only one is tracked
     * at a time.
     */
    protected AlertDialog dialog;

    protected HwButton deleteButton;

    /**
     * Package-private so the factory methods can set it; each reported action sends the first code
     * of its pair when true and the second when false.
     */
    boolean isEditMode = false;

    private HwTextView ruleNameView;

    private HwTextView repeatView;

    private HwTextView totalTimeView;

    /**
     * Picker embedded in timePickerDialog on the new-API path; the time-set callback reads hour
     * and minute from it.
     */
    private TimePicker timePicker;

    /**
     * Counterpart of timePicker on the path where the new API is not used.
     */
    private huawei.android.widget.TimePicker mHuaweiTimePicker;

    /**
     * Built on the first tap of the total-time row and reused afterwards, so its callback and
     * embedded picker are the ones from that first call.
     */
    private TimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.warn(TAG, "step into onCreate");
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Without arguments the screen falls back to a workday rule named with the day-type label,
        // and parentId and studentId stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rule = bundle.getParcelable("mRule");
            parentId = bundle.getString("mParentId");
            studentId = bundle.getString("mStudentId");
        } else {
            rule = DailyTimeRule.createWorkday();
            rule.setRuleName(ControlItemUtils.getDayTypeLabel(context));
        }

        database = DailyTimeRuleDbHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Logger2.error(TAG, "onCreateView -> inflater is null");
            return null;
        }

        // bindViews has to run before updateSummary, because updateSummary writes into the views
        // that bindViews looks up.
        View view = inflater.inflate(R.layout.fragment_rule_time_detail, null);
        bindViews(view);
        updateSummary();
        return view;
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed here so neither stays on screen after the fragment is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The activity is finished whatever saveRule returns; the result only reaches the caller.
     */
    public boolean saveAndClose() {
        boolean result = saveRule();
        finishActivity();
        return result;
    }

    public abstract void cancelEdit();

    protected abstract boolean saveRule();

    /**
     * Empty in the base class, so tapping delete does nothing unless a subclass overrides this.
     */
    protected void onDeleteRule() {
    }

    protected void finishActivity() {
        // Skipped when the fragment is detached or the activity is already finishing, so a second
        // call does nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
    }

    /**
     * remove all days of rule from other rules
     *
     * @return true if another rule was updated with fewer days
     */
    protected boolean removeConflictingDays() {
        // Each other rule loses the days this rule has. Example: this rule has days 6 and 7; a
        // rule with days 1 to 7 becomes 1 to 5 and is updated, which makes the result true, while
        // a rule with only 6 and 7 is left empty and deleted, which leaves the result as it was.
        List<DailyTimeRule> ruleList = database.getRules(parentId, studentId);
        if (ruleList.isEmpty()) {
            return false;
        }
        boolean removeConflictingResult = false;
        for (DailyTimeRule customRule : ruleList) {
            // The rule is skipped when compared with itself, so saving a stored rule does not
            // strip its own days.
            if (rule.getId() == customRule.getId()) {
                continue;
            }
            if (customRule.getDayList().removeAll(rule.getDayList())) {
                if (customRule.getDayList().isEmpty()) {
                    database.deleteRule(parentId, studentId, customRule.getId());
                } else {
                    // The day list is known to be non-empty here, which joinList needs; the joined
                    // text becomes the rule's stored days.
                    customRule.setDays(joinList(customRule.getDayList(), COMMA));
                    database.updateRule(parentId, studentId, customRule);
                    removeConflictingResult = true;
                }
            }
        }
        return removeConflictingResult;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.error(TAG, "onClick -> view is null");
            return;
        }

        // Each summary row opens its own dialog, and the delete button goes to onDeleteRule.
        switch (view.getId()) {
            case R.id.row_rule_name:
                showNameDialog();
                break;
            case R.id.row_rule_repeat:
                showRepeatDialog();
                break;
            case R.id.row_time_totaltime:
                showTimeDialog();
                break;
            case R.id.btn_delete:
                onDeleteRule();
                break;
            default:
                Logger2.warn(TAG, "onItemClick -> unkown view clicked");
                break;
        }
    }

    private void checkNameLength(final HwEditText editText, final Button confirmButton, final Editable newText) {
        // Names are capped at 26 characters. Pasting 30 characters cuts the text back to the first
        // 26, moves the cursor to the end, shows a tip and leaves confirm disabled until the next
        // edit.
        if (newText.length() > 26) {
            editText.setText(newText.subSequence(0, 26));
            Selection.setSelection(editText.getText(), 26);
            confirmButton.setEnabled(false);
            Toast.makeText(context, context.getResources().getString(R.string.time_rule_name_tips),
                Toast.LENGTH_LONG).show();
        } else {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * show dialog for rename rule
     */
    private void showNameDialog() {
        // Report codes come in pairs: the first is sent in edit mode, the second for a new rule.
        ReporterUtils.reportCode(isEditMode ? 800001266 : 800001255);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.new_edit_available_time_name);

        LinearLayout linearLayout = new LinearLayout(getContext());
        View contentView = getLayoutInflater().inflate(R.layout.add_ques_dialog, linearLayout, false);
        HwErrorTipTextLayout hwErrorTipTextLayout = contentView.findViewById(R.id.cust_quest);
        // The editable field sits inside the error-tip layout of the inflated dialog content.
        final HwEditText nameEdit = (HwEditText) hwErrorTipTextLayout.getEditText();
        nameEdit.setHint("");

        builder.setView(contentView)
            .setPositiveButton(R.string.btn_confirm,
                (dialog, which) -> {
                    ReporterUtils.reportCode(isEditMode ? 800001268 : 800001257);
                    // The typed text is stored as it is; only the blank and length checks in the
                    // watcher limit it.
                    rule.setRuleName(nameEdit.getText().toString());
                    ruleNameView.setText(rule.getRuleName());
                })
            .setNegativeButton(R.string.btn_cancel,
                (dialog, which) -> ReporterUtils
                    .reportCode(isEditMode ? 800001267 : 800001256));

        final AlertDialog currentDialog = builder.create();
        // The current name is filled in once the dialog shows, mapped through formatRuleName;
        // isAdded guards it because formatRuleName may call getString, which needs an attached
        // fragment.
        currentDialog.setOnShowListener(dialog -> {
            if (isAdded()) {
                nameEdit.setText(formatRuleName(rule.getRuleName()));
                nameEdit.setSelection(nameEdit.getText().length());
            }
        });
        currentDialog.show();

        // Added after show because getButton returns null until the dialog has been created, and
        // the watcher keeps that button from the moment it is built.
        nameEdit.addTextChangedListener(new TextWatcher() {
            final Button confirmButton = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable newText) {
                // A blank or whitespace-only name disables confirm; otherwise the length check
                // decides.
                if (newText.toString().trim().isEmpty()) {
                    confirmButton.setEnabled(false);
                } else {
                    checkNameLength(nameEdit, confirmButton, newText);
                }
            }
        });

        nameEdit.requestFocus();
        // Kept so onDestroy can dismiss it.
        dialog = currentDialog;
    }

    /**
     * show dialog for set repeat days
     */
    private void showRepeatDialog() {
        ReporterUtils.reportCode(isEditMode ? 800001269 : 800001258);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preference_repeat);

        // Labels and flags both go through WeekShiftUtils, so the list shows in display order; the
        // confirm handler shifts the flags back, so rule keeps its own day order.
        String[] selections = WeekShiftUtils
            .shiftStringWeek(context.getResources().getStringArray(R.array.week_hobby));

        final boolean[] checkedFlags = getRepeatFlags();
        final boolean[] shiftedFlags = WeekShiftUtils.shiftBooleanWeek(checkedFlags);
        // The dialog writes each toggle into shiftedFlags, which the confirm handler reads. The
        // listener uses the dialog field, which holds this dialog once show has returned.
        builder.setMultiChoiceItems(selections, shiftedFlags, (dialogInterface, which, isChecked) -> {
            Logger2.debug(TAG, "showRepeatSetDialog -> which=" + which + ", isChecked=" + isChecked);
            updateRepeatConfirmButton(dialog, shiftedFlags);
        });

        builder.setPositiveButton(R.string.btn_confirm,
            (dialog, which) -> {
                ReporterUtils.reportCode(isEditMode ? 800001271 : 800001260);
                boolean[] newCheckedFlags = WeekShiftUtils.shiftBooleanWeekBack(shiftedFlags);
                // The whole set of days is replaced by the checked ones.
                rule.setSelectedDays(newCheckedFlags);
                repeatView.setText(rule.getRepeatString(context));
            });
        builder.setNegativeButton(R.string.btn_cancel,
            (dialog, which) -> ReporterUtils
                .reportCode(isEditMode ? 800001270 : 800001259));
        final AlertDialog currentDialog = builder.create();
        // When the dialog shows, confirm is disabled unless at least one day was already checked.
        currentDialog
            .setOnShowListener(dialogInterface -> updateRepeatConfirmButton(dialog, checkedFlags));
        currentDialog.show();
        dialog = currentDialog;
    }

    /**
     * show dialog for set total time per day
     */
    private void showTimeDialog() {
        // context is the host activity taken in onCreate; without it no dialog can be built.
        if (null == context) {
            Logger2.warn(TAG, "showTimeSetDialog context null");
            return;
        }

        // Both branches do the same steps and differ only in the picker class they embed and read.
        if (VersionCompat.isUseNewApi()) {
            ReporterUtils.reportCode(isEditMode ? 800001272 : 800001261);
            TimePickerDialog.OnTimeSetListener dialogCallBack =
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        // The callback ignores hourOfDay and minute and reads the embedded picker,
                        // which is the view the user turns. Example: 2 hours 15 minutes gives 2 *
                        // 60 + 15 = 135 minutes.
                        int hour = timePicker.getHour();
                        int min = timePicker.getMinute();
                        Logger2.debug(TAG, "onTimeChanged HOUR is: " + hour + " MIN is: " + min);
                        int totalTime = hour * 60 + min;
                        rule.setTotalTime(totalTime);
                        totalTimeView.setText(TimeUtils.formatMinutes(context, totalTime));
                        timePickerDialog.dismiss();
                        ReporterUtils.reportCode(isEditMode ? 800001274 : 800001263);
                    }
                };
            int defaultHour = 0;
            int defaultMin = 0;
            // Only the first call builds the dialog, so later calls reuse the listener and picker
            // made here.
            if (timePickerDialog == null) {
                timePickerDialog = new TimePickerDialog(context, dialogCallBack, defaultHour, defaultMin,
                    false);
                timePickerDialog.setTitle(R.string.per_day_time);
                timePicker = new TimePicker(context);
                timePicker.setIs24HourView(true);
                // 24 dp of side padding around the picker, converted to pixels.
                int padding = CommonUtils.dip2px(context, 24.0F);
                timePickerDialog.setView(timePicker, padding, 0, padding, 0);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                    (dialog, which) -> ReporterUtils.reportCode(isEditMode ? 800001273 : 800001262));
            }

            // The stored total is loaded into the picker only when the rule id is not negative; 90
            // minutes shows as 1 hour and 30 minutes. Otherwise the picker keeps whatever it last
            // showed.
            if (rule.getId() >= 0) {
                int hour = rule.getTotalTime() / 60;
                int min = rule.getTotalTime() % 60;
                timePicker.setHour(hour);
                timePicker.setMinute(min);
            }
            timePickerDialog.show();
        } else {
            ReporterUtils.reportCode(isEditMode ? 800001272 : 800001261);
            TimePickerDialog.OnTimeSetListener dialogCallBack =
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        // Same as the new-API callback, but reading the other picker class.
                        int hour = mHuaweiTimePicker.getHour();
                        int min = mHuaweiTimePicker.getMinute();
                        Logger2.debug(TAG, "onTimeChanged HOUR is: " + hour + " MIN is: " + min);
                        int totalTime = hour * 60 + min;
                        rule.setTotalTime(totalTime);
                        totalTimeView.setText(TimeUtils.formatMinutes(context, totalTime));
                        timePickerDialog.dismiss();
                        ReporterUtils.reportCode(isEditMode ? 800001274 : 800001263);
                    }
                };
            int defaultHour = 0;
            int defaultMin = 0;
            if (timePickerDialog == null) {
                timePickerDialog = new TimePickerDialog(context, dialogCallBack, defaultHour, defaultMin,
                    false);
                timePickerDialog.setTitle(R.string.per_day_time);
                mHuaweiTimePicker = new huawei.android.widget.TimePicker(context);
                mHuaweiTimePicker.setIs24HourView(true);
                int padding = CommonUtils.dip2px(context, 24.0F);
                timePickerDialog.setView(mHuaweiTimePicker, padding, 0, padding, 0);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                    (dialog, which) -> ReporterUtils.reportCode(isEditMode ? 800001273 : 800001262));
            }

            // Same preload as the new-API path, split into hours and minutes with / 60 and % 60.
            if (rule.getId() >= 0) {
                int hour = rule.getTotalTime() / 60;
                int min = rule.getTotalTime() % 60;
                mHuaweiTimePicker.setHour(hour);
                mHuaweiTimePicker.setMinute(min);
            }
            timePickerDialog.show();
        }
    }

    /**
     * Turns stored keys into labels: workday gives the day-type label, weekend the rest-day
     * string, and null falls back to the day-type label; any other name comes back unchanged.
     */
    private String formatRuleName(String ruleName) {
        String name;
        if ("workday".equals(ruleName)) {
            name = ControlItemUtils.getDayTypeLabel(context);
        } else if ("weekend".equals(ruleName)) {
            name = getString(R.string.rest_day);
        } else if (null == ruleName) {
            Logger2.warn(TAG, "formateRuleName error");
            name = ControlItemUtils.getDayTypeLabel(context);
        } else {
            name = ruleName;
        }
        return name;
    }

    private boolean[] getRepeatFlags() {
        // Index 0 stands for day 1 and index 6 for day 7; nulls and values outside 1 to 7 are
        // dropped. Example: days 1 and 7 set indexes 0 and 6.
        boolean[] repeatFlags = new boolean[7];
        List<Integer> list = rule.getDayList();
        for (Integer item : list) {
            // only support seven week day now
            if (item != null && item > 0 && item <= 7) {
                repeatFlags[item - 1] = true;
            }
        }
        return repeatFlags;
    }

    /**
     * Keeps the summary views in fields and makes this fragment the click handler for the three
     * rows and the delete button.
     */
    private void bindViews(View rootView) {
        ruleNameView = (HwTextView) rootView.findViewById(R.id.summary_rule_name);
        repeatView = (HwTextView) rootView.findViewById(R.id.summary_rule_time_repeat);
        totalTimeView = (HwTextView) rootView.findViewById(R.id.summary_rule_time_totaltime);
        deleteButton = rootView.findViewById(R.id.btn_delete);

        rootView.findViewById(R.id.row_rule_name).setOnClickListener(this);
        rootView.findViewById(R.id.row_rule_repeat).setOnClickListener(this);
        rootView.findViewById(R.id.row_time_totaltime).setOnClickListener(this);
        rootView.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void updateSummary() {
        // The name is shown through formatRuleName, so the workday and weekend keys appear as
        // labels.
        ruleNameView.setText(formatRuleName(rule.getRuleName()));
        repeatView.setText(rule.getRepeatString(context));
        // The total is a count of minutes, formatted for display by TimeUtils.
        totalTimeView.setText(TimeUtils.formatMinutes(context, rule.getTotalTime()));
        // The base class always hides the delete button here.
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Adds the delimiter after every item and then cuts the last character, so it needs a
     * one-character delimiter and a non-empty list; an empty list makes substring fail. Example:
     * 1, 3 and 5 build "1,3,5," and return "1,3,5".
     */
    private String joinList(List<Integer> list, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            stringBuilder.append(list.get(i)).append(delimiter);
        }
        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    private void updateRepeatConfirmButton(AlertDialog currentDialog, final boolean[] checkedFlags) {
        // Does nothing if the dialog is missing, not showing, or has no confirm button yet.
        if (currentDialog == null || !currentDialog.isShowing() || checkedFlags == null) {
            return;
        }

        Button confirmButton = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirmButton == null) {
            return;
        }
        // Confirm is enabled only when at least one flag is true.
        boolean enable = false;
        for (boolean checkedFlag : checkedFlags) {
            if (checkedFlag) {
                enable = true;
                break;
            }
        }

        if (enable) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Sends the name, total minutes and day string under saveType; a null rule only logs a
     * warning.
     */
    public final void reportSave(int saveType) {
        DailyTimeRule rule = this.rule;
        if (rule == null) {
            Logger2.warn(TAG, "reportRuleSave -> rule is empty?");
        } else {
            LinkedHashMap<String, String> params = ReporterUtils.newParams();
            params.put("name", this.rule.getRuleName());
            params.put("totalTime", String.valueOf(this.rule.getTotalTime()));
            params.put("daily", this.rule.getDays());
            ReporterUtils.reportMap(saveType, params);
        }
    }

    /**
     * Sends the same parameters as reportSave plus isChanged, under delType; a null rule only logs
     * a warning.
     */
    final void reportDelete(int delType, boolean isChange) {
        DailyTimeRule rule = this.rule;
        if (rule == null) {
            Logger2.warn(TAG, "reportRuleDelete -> rule is empty?");
        } else {
            LinkedHashMap<String, String> params = ReporterUtils.newParams();
            params.put("name", this.rule.getRuleName());
            params.put("totalTime", String.valueOf(this.rule.getTotalTime()));
            params.put("daily", this.rule.getDays());
            params.put("isChanged", String.valueOf(isChange));
            ReporterUtils.reportMap(delType, params);
        }
    }

}
