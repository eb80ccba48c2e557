/*
 * Lets a parent create or edit a location alert rule: place name, address and coordinates from
 * PoiLocationActivity, arrival time in minutes since midnight, repeat weekdays and a skip-holiday
 * flag. Once ruleId, parentId and userName are set, onActivityCreated runs loadRule, initViews and
 * loadOtherRules in that order. The views show loaded values, and the conflict check needs both
 * the other rules and the warning view. Another rule of the same parent that shares a day and is
 * less than 6 minutes away shows a warning and disables saving. A successful save or delete writes
 * the database, starts AlarmRuleIntentService and finishes the activity.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.push.WeekDaysAdapter;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.service.AlarmRuleIntentService;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.common.time.TimeFormatter;
import com.hihonor.parentcontrol.parent.ui.activity.CheckLocationPermissionActivity;
import com.hihonor.parentcontrol.parent.ui.activity.PoiLocationActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SettingsRuleActivity;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 规则管理页-新建或编辑地理位置提醒规则的UI实现。
 *
 */
public class SettingsRuleFragment extends Fragment {
    private static final String TAG = "SettingsRuleFragment";

    /**
     * Request code for PoiLocationActivity; onActivityResult reads the chosen address and
     * coordinates under it.
     */
    private static final int REQUEST_LOCATION = 100;

    /**
     * Request code for CheckLocationPermissionActivity. Its result opens the place picker, told
     * whether permission was granted.
     */
    private static final int REQUEST_CHECK_LOCATION_PERMISSIONS = 101;

    /**
     * Days in a week: the length of repeatDays and the bound of every day loop.
     */
    private static final int MAX_DAYS = 7;

    /**
     * 重复日期对话框中列表选项的点击处理。
     *
     */
    static class DayItemClickHandler {
        /**
         * rule配置的设置星期的状态数组。
         */
        boolean[] checkedDays;

        /**
         * 对话框列表选项单击事件监听器。
         */
        AdapterView.OnItemClickListener itemClickListener =
                new AdapterView.OnItemClickListener() {

                    // Flips the tapped row in checkedDays and in its checkbox together, using the
                    // list position as the day index. The cast below relies on each row view
                    // carrying a WeekDaysAdapter.ViewHolder tag. A null view is logged and
                    // ignored.
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, final View view, int position, long id) {
                        Logger2.debug(TAG, "onItemClick setChecked~");
                        if (view == null) {
                            Logger2.error(TAG, "onItemClick -> view is null");
                            return;
                        }
                        WeekDaysAdapter.ViewHolder holder = (WeekDaysAdapter.ViewHolder)
                                view.getTag();
                        boolean isChecked = holder.dayCheck.isChecked();
                        // checkedDays is the dialog's working copy, so a tap reaches repeatDays
                        // only when the dialog is confirmed.
                        checkedDays[position] = !isChecked;
                        holder.dayCheck.setChecked(!isChecked);
                        Logger2.debug(
                                TAG,
                                "onItemClick setChecked:"
                                        + checkedDays[position]);
                    }
                };

        /**
         * 构造函数。
         *
         * @param checkedDays rule配置的设置星期的状态数组
         */
        DayItemClickHandler(boolean[] checkedDays) {
            // Keeps the array itself rather than a copy, so toggles are seen by the confirm
            // listener in showRepeatDialog, which holds the same array.
            this.checkedDays = checkedDays;
        }
    }

    /**
     * Selected repeat days. Index 0 is Sunday, stored as 7 in rules; indexes 1 to 6 are stored as
     * the same numbers. weekNames[i - 1] labels index i, and weekNames[6] labels index 0.
     */
    private boolean[] repeatDays;

    /**
     * Day labels from R.array.week_hobby, loaded in initDays; formatRepeatDays reads positions 0
     * to 6.
     */
    private String[] weekNames;

    /**
     * Kept in a field so the time-set listener can dismiss it.
     */
    private TimePickerDialog timePicker;

    /**
     * Loaded by loadRule, or a fresh AlertRule when no row has ruleId. saveRule copies the form
     * into it just before writing.
     */
    private AlertRule rule;

    /**
     * 地址。
     */
    private String placeAddress;

    /**
     * 用户id。
     */
    private String parentId;

    /**
     * 用户名。
     */
    private String userName;

    /**
     * 地理位置名称。
     */
    private String placeName;

    /**
     * 到达时间。
     */
    private int alarmTime;

    /**
     * 当前渲染的地理围栏规则的id。
     */
    private int ruleId;

    /**
     * 是否是编辑模式
     */
    private boolean isEditMode = false;

    /**
     * rule数据库中配置的规则列表
     */
    ArrayList<AlertRule> rules;

    /**
     * 纬度
     */
    private double latitude;

    /**
     * 经度。
     */
    private double longitude;

    /**
     * Conflict warning. Its visibility is the conflict state that updateSaveButton reads.
     */
    private HwTextView alarmChecker;

    /**
     * 完成按钮，用于保存规则。
     */
    private HwImageView okButton;

    /**
     * Repeat summary, cut to at most two lines by updateRepeatSummary.
     */
    private HwTextView repeatSum;

    /**
     * 地址信息更新显示。
     */
    private HwTextView addressSum;

    /**
     * 到达时间显示。
     */
    private HwTextView arriveTimeSum;

    /**
     * 是否跳过节假日。
     */
    private boolean skipHoliday;

    /**
     * 规则名称编辑框。
     */
    private HwEditText nameEdit;

    /**
     * 重复提醒布局。
     */
    private LinearLayout repeatLayout;

    /**
     * 显示地址的布局。
     */
    private LinearLayout addressLayout;

    /**
     * 输入提醒时间的布局。
     */
    private LinearLayout arriveTimeLayout;

    /**
     * Refreshes the save button on every edit but reports at most once per 5000 ms. Example: with
     * lastReportTime at 10000, an edit at 12000 (difference 2000) only updates the button. An edit
     * at 15000 (difference 5000) reports and becomes the new reference.
     */
    private TextWatcher nameWatcher =
            new TextWatcher() {
                // Stays 0 until the first report, so the first edit always reports.
                private long lastReportTime = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                    long currentTime = System.currentTimeMillis();
                    long diffTime = currentTime - lastReportTime;
                    if (lastReportTime == 0 || diffTime >= 5000) {
                        lastReportTime = currentTime;
                        if (isEditMode) {
                            ReporterUtils.reportCode(800001174);
                        } else {
                            ReporterUtils.reportCode(
                                    800001159);
                        }
                    }
                }
            };

    /**
     * True when some other rule in rules shares a selected day and has an arrival time less than 6
     * minutes away; the rule with this ruleId is skipped. Example: an existing rule at 480 with
     * days [1, 7], and this form at 484 with index 0 selected. The 7 becomes 0, day 0 matches, and
     * |480 - 484| = 4 < 6, so there is a conflict. At 486 the gap is 6 and there is none. An empty
     * list means no conflict.
     */
    private boolean hasConflictingRule() {
        boolean hasConflict = false;
        if (rules.size() == 0) {
            return false;
        }
        for (int i = 0, max = rules.size(); i < max; i++) {
            AlertRule existingRule = rules.get(i);
            if (existingRule.getId() == ruleId) {
                continue;
            }
            int existingAlarmTime = existingRule.getAlarmTime();
            ArrayList<Integer> existingDays = existingRule.getDaySection().getDays();
            // Rewrites 7 to 0 in the list getDays returned, so its numbers line up with repeatDays
            // indexes.
            normalizeSunday(existingDays);

            for (int day = 0; day < MAX_DAYS; day++) {
                // 0..6
                if (existingDays.contains(day)
                        && day < this.repeatDays.length
                        && repeatDays[day]
                        && Math.abs(existingAlarmTime - alarmTime) < 6) {
                    hasConflict = true;
                    break;
                }
            }
            if (hasConflict) {
                break;
            }
        }
        return hasConflict;
    }

    /**
     * 弹出删除地理围栏前的提示对话框，让家长再次确认是否删除。
     */
    public void showDeleteDialog() {
        // Not cancelable, so back presses and outside taps cannot close it; one of the two buttons
        // must be chosen.
        ReporterUtils.reportCode(800001184);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getResources().getString(
                R.string.delete_location_alert_message));
        builder.setCancelable(false);

        builder.setNegativeButton(
                getContext().getString(R.string.btn_cancel),
                (dialog, which) -> {
                    ReporterUtils.reportCode(800001185);
                    dialog.dismiss();
                });

        builder.setPositiveButton(
                getContext().getString(R.string.delete_from_members_btn),
                (dialog, which) -> {
                    boolean deleteResult = AlertRuleDbHelper.getInstance()
                            .deleteRule(getActivity(), rule);
                    // The deletion is reported whether or not it succeeded. Only on success does
                    // AlarmRuleIntentService receive "alarm.delete" with ruleId and the activity
                    // finish; on failure the page stays open.
                    reportRuleDeleted(rule);
                    if (deleteResult) {
                        Logger2.debug(TAG, "delete alert rule succ");
                        AlarmRuleIntentService.start(
                                getActivity(),
                                "alarm.delete",
                                ruleId,
                                parentId);
                        getActivity().finish();
                    } else {
                        Logger2.debug(TAG, "delete alert rule fail");
                    }
                });
        builder.show();
    }

    /**
     * 新增和修改规则，保存到数据库成功后关闭页面。
     */
    public void saveRule() {
        // Nothing is saved without a parent id; updateSaveButton also keeps the button disabled in
        // that case.
        if (parentId == null || parentId.isEmpty()) {
            return;
        }
        // 新增规则时userId和userName
        if (rule.getUserId() == null) {
            rule.setUserId(parentId);
        }
        if (rule.getUserName() == null) {
            rule.setUserName(userName);
        }

        // Form state is copied into rule only here, so edits are not applied to rule before a
        // save.
        rule.setPlaceName(nameEdit.getText().toString());
        rule.setPlaceAddress(placeAddress);
        rule.setLatitude(latitude);
        rule.setLongitude(longitude);
        rule.setAlarmTime(alarmTime);
        // The skip-holiday flag is stored as 1 or 0.
        rule.setSkipHoliday(skipHoliday ? 1 : 0);

        // Rebuilds the rule's day list from repeatDays before setRule, so the stored days use 7
        // for Sunday.
        writeDaysToRule();
        boolean result = AlertRuleDbHelper.getInstance().setRule(getActivity(), rule);
        // Reported whatever setRule returns. On failure the page stays open with its current
        // state.
        reportRuleSaved(rule);
        if (result) {
            Logger2.debug(TAG, "save rule succ");
            // Sends the rule to the child and schedules its next alarm.
            AlarmRuleIntentService.start(getActivity(), "alarm.set", rule.getId(), parentId);
            AlarmRuleIntentService.start(getActivity(), "alarm.setNext", rule.getId(), parentId);
            getActivity().finish();
        } else {
            Logger2.debug(TAG, "save rule fail");
        }
    }

    /**
     * 设置到达时间。直接调用系统时间选择组件实现。
     */
    private void showTimePicker() {
        // Opens the system time picker preset from alarmTime; for example, 450 gives hour 7 and
        // minute 30. It uses 24-hour form only when the device setting says so.
        if (isEditMode) {
            ReporterUtils.reportCode(800001178);
        } else {
            ReporterUtils.reportCode(800001163);
        }

        TimePickerDialog.OnTimeSetListener timePickerListener =
                (view, hourOfDay, minute) -> {
                    Logger2.debug(
                            TAG,
                            "onTimeChanged HOUR is: "
                                    + hourOfDay
                                    + " MIN is: "
                                    + minute);
                    if (isEditMode) {
                        ReporterUtils.reportCode(800001180);
                    } else {
                        ReporterUtils.reportCode(800001165);
                    }
                    // Example: 18:05 gives 18 * 60 + 5 = 1085. The conflict check reruns because
                    // the new time can move this rule into or out of another rule's 6-minute
                    // window.
                    alarmTime = hourOfDay * 60 + minute;
                    // 更新UI
                    updateArriveTimeSummary();
                    boolean hasConflict = hasConflictingRule();
                    updateArriveTimeWarn(hasConflict);
                    timePicker.dismiss();
                };

        timePicker =
                new TimePickerDialog(
                        getActivity(),
                        timePickerListener,
                        alarmTime / 60,
                        alarmTime % 60,
                        DateFormat.is24HourFormat(getContext()));
        // The negative button is replaced only to report the cancel; alarmTime stays unchanged.
        timePicker.setButton(
                TimePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.btn_cancel),
                (dialog, which) -> {
                    if (isEditMode) {
                        ReporterUtils.reportCode(800001179);
                    } else {
                        ReporterUtils.reportCode(800001164);
                    }
                });
        timePicker.show();
    }

    /**
     * Enabled only when the address summary and the name are both non-empty, a parent id is
     * present and the conflict warning is hidden. The address is read from the displayed text, not
     * from placeAddress. The icon follows the enabled state.
     */
    private void updateSaveButton() {
        String addressString = addressSum.getText().toString();
        String name = nameEdit.getText().toString();
        boolean isSaveEnable =
                !(TextUtils.isEmpty(addressString)
                        || TextUtils.isEmpty(name)
                        || (parentId == null || parentId.isEmpty())
                        || (alarmChecker.getVisibility() == View.VISIBLE));
        int id = (isSaveEnable ? R.drawable.ic_public_ok : R.drawable.ic_public_ok_gray);
        okButton.setImageResource(id);
        okButton.setEnabled(isSaveEnable);
        okButton.setContentDescription(getString(R.string.finish_done));
    }

    /**
     * 重复日期计时选中变化时，显示第一行内容和提示显示文字
     */
    private void updateRepeatSummary() {
        repeatSum.setText(formatRepeatDays(repeatDays));
        // getLineCount reads the view's current text layout, so truncation can happen only once a
        // layout exists. The text is then cut 3 characters before the end of the second line and
        // "..." is appended. Example: a second line ending at offset 40 keeps 37 characters.
        if (repeatSum.getLineCount() > 2) {
            int endPosition = repeatSum.getLayout().getLineEnd(1);
            repeatSum.setText(
                    formatRepeatDays(repeatDays).subSequence(0, endPosition - 3)
                            + "...");
        }
    }

    /**
     * 到达时间选中变化时，显示第一行内容和提示显示文字
     */
    private void updateArriveTimeSummary() {
        arriveTimeSum.setText(formatArriveTime(alarmTime));
    }

    /**
     * 更新提示冲突的组件。
     *
     * @param showWarn 显示告警的布尔值
     */
    private void updateArriveTimeWarn(boolean showWarn) {
        // INVISIBLE rather than GONE keeps the warning's space in the layout.
        if (showWarn) {
            alarmChecker.setVisibility(View.VISIBLE);
        } else {
            alarmChecker.setVisibility(View.INVISIBLE);
        }
        // The warning's visibility gates saving, so the button is refreshed after every change to
        // it.
        updateSaveButton();
    }

    /**
     * 检查权限，位置信息权限，预先告知。
     */
    private void openLocationPermission() {
        // Address picking goes through this permission activity first; its result arrives under
        // REQUEST_CHECK_LOCATION_PERMISSIONS.
        final Intent intent = new Intent(getActivity(), CheckLocationPermissionActivity.class);
        startActivityForResult(intent, REQUEST_CHECK_LOCATION_PERMISSIONS);
    }

    /**
     * 根据选中的星期写入rule的重复日期，下标0写为7。
     */
    private void writeDaysToRule() {
        // Clears the rule's day list and rebuilds it from repeatDays: index 0 becomes 7, and other
        // indexes keep their number. Example: selecting indexes 0, 1 and 6 gives [7, 1, 6].
        ArrayList<Integer> daySection = rule.getDaySection().getDays();
        daySection.clear();
        for (int i = 0; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                if (i == 0) {
                    daySection.add(7);
                } else {
                    daySection.add(i);
                }
            }
        }
    }

    /**
     * 将DaySection规则中的7改为0。
     */
    private void normalizeSunday(ArrayList<Integer> days) {
        // Changes the list passed in directly and replaces only the first 7 found.
        int weekdaySunday = 7;
        if (days.contains(weekdaySunday)) {
            days.set(days.indexOf(weekdaySunday), 0);
        }
    }

    /**
     * Builds the summary with a space before each name, listing indexes 1 to 6 and then Sunday
     * last. count 5 with sum 15 and no Sunday can only be indexes 1 to 5, and returns the range
     * text from weekNames[0] to weekNames[4]. The Sunday test matters because Sunday plus indexes
     * 1, 3, 5 and 6 also gives count 5 and sum 15. All 7 days return the everyday text.
     */
    private String formatRepeatDays(boolean[] repeatDays) {
        StringBuffer reStringBuffer = new StringBuffer();
        int index;
        int count = 0;
        int sum = 0;
        for (index = 1; index < repeatDays.length; index++) {
            if (repeatDays[index]) {
                reStringBuffer.append(" ").append(weekNames[index - 1]);
                count++;
                sum += index;
            }
        }

        // 周日
        if (repeatDays[0]) {
            reStringBuffer.append(" ").append(weekNames[6]);
            count++;
        }

        if (count == 5 && sum == 15 && !repeatDays[0]) {
            return getString(R.string.consequent_selected, weekNames[0], weekNames[4]);
        }

        if (count == MAX_DAYS) {
            return getString(R.string.everyday);
        } else {
            return reStringBuffer.toString();
        }
    }

    /**
     * Minutes become milliseconds for a duration calendar; for example, 450 becomes 27,000,000 ms.
     * TimeFormatter then renders the result.
     */
    private String formatArriveTime(int time) {
        TimeFormatter timeFormatter =
                new TimeFormatter(getActivity(),
                        TimeUtils.getCalendarForDuration((long) time * 60 * 1000));
        return timeFormatter.format(8);
    }

    private void showRepeatDialog() {
        if (isEditMode) {
            ReporterUtils.reportCode(800001175);
        } else {
            ReporterUtils.reportCode(800001160);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_repeat_title));
        // Taps change only this copy, so cancelling leaves repeatDays as it was.
        final boolean[] checkedDays = repeatDays.clone();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.custom_multi_dialog, null);
        builder.setView(layout);
        builder.setPositiveButton(
                getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copied again so repeatDays never shares an array with this dialog's
                        // click handler. The summary and conflict warning follow the new days.
                        repeatDays = checkedDays.clone();
                        updateRepeatSummary();
                        boolean hasConflict = hasConflictingRule();
                        SettingsRuleFragment.this.updateArriveTimeWarn(hasConflict);
                        if (isEditMode) {
                            ReporterUtils.reportCode(800001177);
                        } else {
                            ReporterUtils.reportCode(800001162);
                        }
                    }
                });
        builder.setNegativeButton(
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEditMode) {
                            ReporterUtils.reportCode(800001176);
                        } else {
                            ReporterUtils.reportCode(800001161);
                        }
                    }
                });
        // The adapter is built from repeatDays, so rows open with the state from before this
        // dialog's edits.
        WeekDaysAdapter weekDaysAdapter =
                new WeekDaysAdapter(getActivity(), repeatDays);
        // isUseNewApi decides which ListView class the inflated layout is cast to. Both branches
        // attach the same adapter and a handler over checkedDays.
        if (VersionCompat.isUseNewApi()) {
            com.hihonor.android.widget.ListView list =
                    (com.hihonor.android.widget.ListView) layout.findViewById(R.id.multi_list);
            list.setAdapter(weekDaysAdapter);
            DayItemClickHandler itemClickListener =
                    new DayItemClickHandler(checkedDays);
            list.setOnItemClickListener(itemClickListener.itemClickListener);
        } else {
            huawei.android.widget.ListView list =
                    (huawei.android.widget.ListView) layout.findViewById(R.id.multi_list);
            list.setAdapter(weekDaysAdapter);
            DayItemClickHandler itemClickListener =
                    new DayItemClickHandler(checkedDays);
            list.setOnItemClickListener(itemClickListener.itemClickListener);
        }
        builder.create().show();
    }

    private View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        return;
                    }

                    // Rows are routed by view id. The address row starts with the permission check
                    // rather than the picker itself.
                    switch (v.getId()) {
                        case R.id.layout_item_repeat:
                            showRepeatDialog();
                            break;

                        case R.id.layout_item_arrive_time:
                            showTimePicker();
                            break;

                        case R.id.layout_item_address:
                            openLocationPermission();
                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * 根据规则初始化重复日期的选中状态，并读取星期名称：
     * weekNames 星期名称
     * repeatDays 各天的选中状态，新建规则时默认选中1到5。
     */
    private void initDays() {
        ArrayList<Integer> days = new ArrayList<>();

        // A negative ruleId means a new rule, which defaults to days 1 to 5.
        if (ruleId < 0) {
            days.add(1);
            days.add(2);
            days.add(3);
            days.add(4);
            days.add(5);
        } else {
            days = rule.getDaySection().getDays();
            // The stored 7 for Sunday becomes 0 so it matches index 0; numbers outside 0 to 6
            // select nothing. Example: stored [1, 7] selects indexes 0 and 1.
            normalizeSunday(days);
        }
        repeatDays = new boolean[MAX_DAYS];
        for (int day = 0; day < MAX_DAYS; day++) {
            if (days.contains(day)) {
                repeatDays[day] = true;
            } else {
                repeatDays[day] = false;
            }
        }
        weekNames = getActivity().getResources().getStringArray(R.array.week_hobby);
    }

    /**
     * 新建规则，默认设置到达时间为设备当前时间。修改时初始化已有的规则到达时间。
     */
    private void initAlarmTime() {
        alarmTime = rule.getAlarmTime();
        // For a new rule, the stored time is replaced by the device's current time in minutes
        // (14:20 gives 860), and the alert switch is set to 1.
        if (ruleId < 0) {
            Calendar current = Calendar.getInstance();
            alarmTime = current.get(Calendar.HOUR_OF_DAY) * 60
                    + current.get(Calendar.MINUTE);
            rule.setAlertSwitch(1);
        }
    }

    /**
     * 从数据库读取当前规则并初始化数据。
     */
    private void loadRule() {
        List<AlertRule> resultRules =
                AlertRuleDbHelper.getInstance().getRuleById(getContext(), ruleId);
        // A missing row yields a fresh AlertRule, so it takes the same path as a new rule.
        if (resultRules.isEmpty()) {
            rule = new AlertRule();
        } else {
            rule = resultRules.get(0);
        }

        placeName = rule.getPlaceName();
        placeAddress = rule.getPlaceAddress();
        latitude = rule.getLatitude();
        longitude = rule.getLongitude();
        // initDays and initAlarmTime read rule, so they must run after it is assigned.
        initDays();
        initAlarmTime();
        skipHoliday = rule.getSkipHoliday() != 0;
    }

    private void loadOtherRules() {
        // Starts empty so hasConflictingRule always has a list. It stays empty when parentId is
        // null or the helper returns a List that is not an ArrayList. It still contains the rule
        // being edited, which hasConflictingRule skips by id.
        rules = new ArrayList<>();
        if (parentId != null) {
            List<AlertRule> allRules = AlertRuleDbHelper.getInstance()
                    .getRulesByUserId(getActivity(), parentId);
            if (allRules instanceof ArrayList) {
                rules = (ArrayList<AlertRule>) allRules;
            }
        }

        // Runs after initViews because updateArriveTimeWarn needs alarmChecker and okButton.
        boolean hasConflict = hasConflictingRule();
        this.updateArriveTimeWarn(hasConflict);
    }

    /**
     * 地理位置预警规则设置用户界面搭建。
     *
     */
    private void initViews() {
        // Views are looked up through the activity, so the fragment's layout must already be part
        // of the activity's view hierarchy.
        alarmChecker = (HwTextView) getActivity().findViewById(R.id.alert_arrive_time_warn);
        nameEdit = (HwEditText) getActivity().findViewById(R.id.name_edit);
        if (rule.getPlaceName() != null && !rule.getPlaceName().isEmpty()) {
            nameEdit.setText(placeName);
        }
        addressLayout = (LinearLayout) getActivity().findViewById(R.id.layout_item_address);
        addressLayout.setOnClickListener(clickListener);
        addressSum = (HwTextView) getActivity().findViewById(R.id.address_sum);
        if (rule.getPlaceAddress() != null && !rule.getPlaceAddress().isEmpty()) {
            addressSum.setText(placeAddress);
        }
        repeatLayout = (LinearLayout) getActivity().findViewById(R.id.layout_item_repeat);
        repeatLayout.setOnClickListener(clickListener);
        repeatSum = (HwTextView) getActivity().findViewById(R.id.alert_repeat_sum);
        updateRepeatSummary();
        arriveTimeLayout = (LinearLayout) getActivity().findViewById(R.id.layout_item_arrive_time);
        arriveTimeLayout.setOnClickListener(clickListener);
        arriveTimeSum = (HwTextView) getActivity().findViewById(R.id.alert_arrive_time_sum);
        updateArriveTimeSummary();
        // The cast requires SettingsRuleActivity as host; the save button belongs to that
        // activity.
        SettingsRuleActivity activity = (SettingsRuleActivity) getActivity();
        okButton = activity.getAddButton();

        nameEdit.addTextChangedListener(nameWatcher);
        // Entering the name field reports here, and typing reports through nameWatcher with its
        // 5000 ms throttle.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (isEditMode) {
                    ReporterUtils.reportCode(800001174);
                } else {
                    ReporterUtils.reportCode(800001159);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: loadRule fills rule, repeatDays and alarmTime, which initViews
        // displays. loadOtherRules needs the views that initViews found.
        loadRule();
        initViews();
        loadOtherRules();
    }

    /**
     * 接收地址选择结果，以及CheckLocationPermissionActivity的回调，得到权限结果后打开地址选择界面。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "resultCode = " + resultCode + " requestCode =" + requestCode);

        switch (requestCode) {
            case REQUEST_LOCATION:
                // Missing coordinate extras fall back to -1.0. The save button is not refreshed
                // here; onResume, which runs after this result, does that.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    placeAddress = data.getStringExtra("KEY_POI_ADDRESS");
                    addressSum.setText(placeAddress);
                    latitude = data.getDoubleExtra(
                            "KEY_POI_LATITUDE", -1.0);
                    longitude =
                            data.getDoubleExtra(
                                    "KEY_POI_LONGITUDE",
                                    -1.0);
                }
                break;

            case REQUEST_CHECK_LOCATION_PERMISSIONS:
                // The picker opens whether or not permission was granted, and learns which case
                // applies through KEY_LOCATION_GRANTED.
                if (resultCode == Activity.RESULT_OK) {
                    openPoiLocation(true);
                } else {
                    openPoiLocation(false);
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置编辑配置的规则ID。
     */
    public void setRuleId(int id) {
        // Must be called before onActivityCreated, because loadRule reads ruleId. -1 turns edit
        // mode off.
        ruleId = id;
        isEditMode = ruleId != -1;
    }

    public void setParentId(String id) {
        this.parentId = id;
    }

    private void openPoiLocation(boolean isGranted) {
        final Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
        // The current mode and coordinates are passed to the picker, whose result comes back under
        // REQUEST_LOCATION.
        intent.putExtra("isEditRuleMode", isEditMode);
        intent.putExtra("KEY_POI_LONGITUDE", longitude);
        intent.putExtra("KEY_POI_LATITUDE", latitude);
        intent.putExtra("KEY_LOCATION_GRANTED", isGranted);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.debug(
                TAG, "onCreateView ->> begin. savedInstanceState : " + savedInstanceState);
        // Falls back to an inflater from the activity when none is given. attachToRoot is false
        // because the fragment system adds the view to the container.
        LayoutInflater layoutInflater =
                (inflater != null) ? inflater : LayoutInflater.from(getActivity());
        return layoutInflater.inflate(R.layout.fragment_rule_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a picker passes through here after onActivityResult, so a newly chosen
        // address is reflected in the button state.
        updateSaveButton();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private void reportRuleSaved(AlertRule rule) {
        // Sends name, day list text and arrival minutes under one code for edits and another for
        // new rules.
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("ruleName", rule.getPlaceName());
        params.put("ruleRepeat", rule.getDaySection().toString());
        params.put("ruleTime", String.valueOf(rule.getAlarmTime()));
        if (isEditMode) {
            ReporterUtils.reportMap(800001183, params);
        } else {
            ReporterUtils.reportMap(800001182, params);
        }
    }

    private void reportRuleDeleted(AlertRule rule) {
        // Repeat days come from getRepeatDay here, whereas the save report uses the day section's
        // text.
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("ruleName", rule.getPlaceName());
        params.put("ruleRepeat", rule.getRepeatDay());
        params.put("ruleTime", String.valueOf(rule.getAlarmTime()));
        ReporterUtils.reportMap(800001186, params);
    }
}
