/*
 * Edits the time and repeat-day part of a geofence rule: an arrive time and a leave time in
 * minutes from midnight, and seven repeat-day flags. In onActivityCreated, when hosted by
 * CreateGeofence, it loads the existing rule in edit mode or applies place-type defaults in create
 * mode, then binds the rows through the activity's view tree. Tapping a row opens a time picker or
 * a multi-choice day dialog, whose results update the fields and the summary texts. The host reads
 * the final values back through getArriveTime, getLeaveTime and getRepeatDaysString.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.WeekShiftUtils;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.common.time.TimeFormatter;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.ui.activity.CreateGeofence;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class MoreSettingsRuleFragment extends Fragment {

    private static final String TAG = "MoreSettingsRuleFragment";

    private HwTextView repeatSummary;
    private LinearLayout repeatLayout;

    private HwTextView arriveTimeSummary;
    private LinearLayout arriveTimeLayout;

    private HwTextView leaveTimeSummary;
    private LinearLayout leaveTimeLayout;

    // 存放重复日具体值的数组。下标0-6对应星期天-星期六。
    private boolean [] repeatDays;
    /**
     * Loaded from week_hobby and used Monday-first: formatRepeatText shows index i-1 for day i and
     * index 6 for Sunday.
     */
    private String[] weekNames;

    /**
     * Minutes from midnight; 0 is treated as "not set" when a picker chooses its negative button
     * label.
     */
    private int arriveMinutes = 0;
    /**
     * May go past 1440 after adjustLeaveTime, meaning the leave time falls on the next day.
     */
    private int leaveMinutes = 0;

    /**
     * Kept in a field so the time-set callbacks can dismiss the dialog that is currently open.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Assigned right after show(); updateOkButtonState returns early while this is null or not
     * showing.
     */
    private AlertDialog repeatDialog;

    private Context context;

    /**
     * Unboxed in onActivityCreated; its value decides between loading the existing rule and
     * applying defaults.
     */
    private Boolean isNewGeofence;

    private static final int WEEK_LENGTH  = 7;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.layout_item_arrive_time_new:
                    showArriveTimePicker();
                    break;
                case R.id.layout_item_leave_time_new:
                    showLeaveTimePicker();
                    break;
                case R.id.layout_item_repeat_new:
                    showRepeatDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * updateOkButtonState
     *
     * 更新Ok按钮状态
     *
     * @param dialog 展示的对话框
     * @param seletedDays 选中的天
     */
    private void updateOkButtonState(AlertDialog dialog,boolean[] seletedDays) {
        if ((dialog == null) || !dialog.isShowing() || (seletedDays == null)) {
            return;
        }
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton == null) {
            return;
        }
        // OK is enabled only if at least one day is checked; with all seven false the user cannot
        // confirm an empty repeat set.
        boolean haveSelectedItem = false;
        for (boolean isSelected : seletedDays) {
            if (isSelected) {
                haveSelectedItem = true;
                break;
            }
        }

        if (haveSelectedItem) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void showArriveTimePicker() {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
            Logger2.debug(TAG, "onTimeChanged HOUR is: " + hourOfDay + " MIN is: " + minute);
            // For example, 08:30 gives 8 * 60 + 30 = 510.
            arriveMinutes = hourOfDay * 60 + minute;
            refreshArriveTimeText();
            // A new arrive time can reorder the pair, so the leave time is re-checked against it.
            adjustLeaveTime();
            timePickerDialog.dismiss();
        };
        // Opens at the current arrive value; 510 opens at hour 8, minute 30, and 0 opens at 00:00.
        timePickerDialog = new TimePickerDialog(this.getActivity(),onTimeSetListener,
                arriveMinutes / 60, arriveMinutes % 60,
                DateFormat.is24HourFormat(this.getContext()));

        // 如果没有设置过到达时间，按钮显示为取消，否则显示为删除
        if (arriveMinutes == 0) {
            // Both negative handlers reset arriveMinutes to 0 and restore the default text; only
            // the button label differs between the two branches.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.btn_cancel),
               (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        arriveMinutes = 0;
                        arriveTimeSummary.setText(R.string.nick_name_default);
                }});
        } else {
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.btn_rule_del),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            arriveMinutes = 0;
                            arriveTimeSummary.setText(R.string.nick_name_default);
                        }});
        }

        timePickerDialog.show();
    }

    private void showLeaveTimePicker() {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
            Logger2.debug(TAG, "onTimeChanged HOUR is: " + hourOfDay + " MIN is: " + minute);
            // The picker gives a time of day below 1440; adjustLeaveTime may then move it to the
            // next day.
            leaveMinutes = hourOfDay * 60 + minute;
            refreshLeaveTimeText();
            adjustLeaveTime();

            timePickerDialog.dismiss();
        };
        // The % 1440 strips the next-day offset, so 1530 (01:30 next day) opens at hour 1, minute
        // 30.
        timePickerDialog = new TimePickerDialog(this.getActivity(),onTimeSetListener,
                leaveMinutes % 1440 / 60,
                leaveMinutes % 60,
                DateFormat.is24HourFormat(this.getContext()));

        //如果没有设置过离开时间，按钮显示为取消，否则显示为删除
        if (leaveMinutes == 0) {
            // As with the arrive picker, either label resets leaveMinutes to 0 and shows the
            // default text.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.btn_cancel),
                    (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    leaveMinutes = 0;
                    leaveTimeSummary.setText(R.string.nick_name_default);
                }});
        } else {
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.btn_rule_del),
                    (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    leaveMinutes = 0;
                    leaveTimeSummary.setText(R.string.nick_name_default);
                }});
        }

        timePickerDialog.show();
    }

    private void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(this.getString(R.string.settings_repeat_title));
        // The dialog works on a copy, so Cancel leaves repeatDays untouched; the dialog writes
        // each toggle into this copy, which the callbacks read.
        final boolean[] seletedDays = repeatDays.clone();
        builder.setMultiChoiceItems(WeekShiftUtils.shiftStringWeek(context.getResources().getStringArray
                (R.array.week_hobby)),seletedDays, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                Logger2.debug(TAG, "showRepeatSetDialog which=" + which + ", isChecked=" + isChecked);

                // 如果所有的选项都是false，则禁止点击确定按钮。
                updateOkButtonState(repeatDialog,seletedDays);
            }
        });
        builder.setPositiveButton(this.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 将选择的重复天更新保存
                repeatDays = seletedDays.clone();
                refreshRepeatText();
            }
        });

        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(this.getString(R.string.btn_cancel), null);
        AlertDialog repeatSetDialog = builder.create();
        repeatSetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updateOkButtonState(repeatDialog,seletedDays);
            }
        });
        repeatSetDialog.show();
        repeatDialog = repeatSetDialog;

    }

    private void refreshArriveTimeText() {
        arriveTimeSummary.setText(formatTime(arriveMinutes));
    }

    private void refreshLeaveTimeText() {
        leaveTimeSummary.setText(formatTime(leaveMinutes));
    }

    /**
     * Digits 1 to 6 set the same index (Monday to Saturday) and 7 sets index 0 (Sunday); any other
     * character, such as a comma, is ignored. For example "1,3,7" sets indices 1, 3 and 0, and an
     * empty string leaves all days false.
     */
    private boolean[] parseRepeatDays(String repeatDaysStr) {
        boolean[] repeatDays = new boolean[WEEK_LENGTH];
        for (int i = 0; i < repeatDaysStr.length(); i++) {
            switch (Character.getNumericValue(repeatDaysStr.charAt(i))) {
                case 1:
                    repeatDays[1] = true;
                    break;
                case 2:
                    repeatDays[2] = true;
                    break;
                case 3:
                    repeatDays[3] = true;
                    break;
                case 4:
                    repeatDays[4] = true;
                    break;
                case 5:
                    repeatDays[5] = true;
                    break;
                case 6:
                    repeatDays[6] = true;
                    break;
                case 7:
                    repeatDays[0] = true;
                    break;
                default:
                    break;
            }
        }
        return repeatDays;
    }

    /**
     * 将时间转换为是否是次日抵达或离开的格式
     *
     * @param minutes 分钟数
     * @return 格式化后的时间
     */
    private String formatTimeWithNextDay(int minutes) {
        String formattedTime = formatTime(minutes);
        if (isNextDay(minutes)) {
            return context.getString(R.string.next_day, formattedTime);
        }
        return formattedTime;
    }

    private boolean isNextDay(int minutes) {
        // Exactly 1440 (midnight the following day) already counts as next day.
        return minutes >= 1440 ? true : false;
    }

    /**
     * Lists Monday to Saturday in order and then Sunday, each name preceded by a space. travelNum
     * sums the day indices: five days with a sum of 15 and no Sunday can only be 1 to 5, so Monday
     * to Friday collapses into a range string, and all seven days give the everyday string.
     */
    private String formatRepeatText(boolean[] repeatDays) {
        StringBuffer repeatString = new StringBuffer();
        int repeatNum = 0;
        int travelNum = 0;
        for (int i = 1; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                repeatString.append(" ").append(weekNames[i - 1]);
                travelNum = travelNum + i;
                repeatNum = repeatNum + 1;
            }
        }
        if (repeatDays[0]) {
            repeatString.append(" ").append(weekNames[6]);
            repeatNum = repeatNum + 1;
        }

        if (repeatNum == 5 && travelNum == 15 && !repeatDays[0]) {
            return getString(R.string.consequent_selected, weekNames[0], weekNames[4]);
        }
        if (repeatNum == WEEK_LENGTH) {
            return getString(R.string.everyday);
        }
        return repeatString.toString();
    }

    /**
     * 格式化重复日
     *
     * @param repeatDays 重复日数组
     * @return 以逗号分隔的重复日
     */
    private String formatRepeatDays(boolean[] repeatDays) {
        // Produces codes 1 to 7 for Monday to Sunday, the same coding parseRepeatDays reads; for
        // example Sunday and Monday give "1,7".
        int[] duplicateWeekSort = {1, 2, 3, 4, 5, 6, 7};
        StringBuilder repeatDayString = new StringBuilder();
        for (int i = 1; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                repeatDayString.append(duplicateWeekSort[i - 1]).append(",");
            }
        }
        if (repeatDays[0]) {
            repeatDayString.append(duplicateWeekSort[6]).append(",");
        }
        // Drops the trailing comma left by the last appended code.
        return repeatDayString.substring(0, repeatDayString.length() - 1);
    }

    private String formatTime(int minutes) {

        // Minutes are turned into milliseconds (minutes * 60000) for the calendar helper.
        TimeFormatter formatter = new TimeFormatter(getActivity(),
                TimeUtils.getCalendarForDuration(minutes * 60L * 1000L));
        return formatter.format(8);
    }

    /**
     * 调整离开时间
     */
    private void adjustLeaveTime() {
        // A leave time at or before the arrive time moves to the next day: arrive 1320 (22:00)
        // with leave 420 (07:00) becomes 1860, shown with the next-day marker.
        if (leaveMinutes <= arriveMinutes) {
            leaveMinutes = leaveMinutes + 24 * 60;
            leaveTimeSummary.setText(formatTimeWithNextDay(leaveMinutes));
            return;
        }
        // A gap of more than a day is pulled back by 1440: arrive 300 with leave 1860 (gap 1560)
        // becomes 420.
        if (leaveMinutes - arriveMinutes > 1440) {
            leaveMinutes = leaveMinutes - 24 * 60;
            leaveTimeSummary.setText(formatTimeWithNextDay(leaveMinutes));
            return;
        }
    }

    private void setDefaultRepeatDays() {
        applyGeofenceDefaults();
    }

    private void initViews() {
        // Rows are found through the activity, not the fragment's own view, so the fragment layout
        // must already be attached to the activity.
        repeatLayout = getActivity().findViewById(R.id.layout_item_repeat_new);
        repeatLayout.setOnClickListener(itemClickListener);

        arriveTimeLayout = getActivity().findViewById(R.id.layout_item_arrive_time_new);
        arriveTimeLayout.setOnClickListener(itemClickListener);

        leaveTimeLayout = getActivity().findViewById(R.id.layout_item_leave_time_new);
        leaveTimeLayout.setOnClickListener(itemClickListener);

        repeatSummary = getActivity().findViewById(R.id.alert_repeat_sum_new);
        arriveTimeSummary = getActivity().findViewById(R.id.alert_arrive_time_sum_new);
        // Both time summaries start with the default text until a time is picked.
        arriveTimeSummary.setText(R.string.nick_name_default);
        leaveTimeSummary = getActivity().findViewById(R.id.alert_leave_time_sum_new);
        leaveTimeSummary.setText(R.string.nick_name_default);

        refreshRepeatText();
    }

    /**
     * 根据地点类型设置默认重复日：家为每天，学校为周一至周五
     */
    private void applyGeofenceDefaults() {
        // HOME, or a null place type, selects all seven days; SCHOOL selects indices 1 to 5
        // (Monday to Friday); any other type, or a host that is not CreateGeofence, leaves every
        // day false.
        ArrayList<Integer> list = new ArrayList<>();
        FragmentActivity activity = getActivity();
        if (activity instanceof CreateGeofence) {
            String placeType = ((CreateGeofence) activity).getPlaceType();
            if (placeType != null) {
                if ("HOME".equals(placeType)) {
                    list.add(1);
                    list.add(2);
                    list.add(3);
                    list.add(4);
                    list.add(5);
                    list.add(6);
                    list.add(0);
                } else if ("SCHOOL".equals(placeType)) {
                    list.add(1);
                    list.add(2);
                    list.add(3);
                    list.add(4);
                    list.add(5);
                } else {
                    Logger2.debug(TAG, "else is wrong");
                }
            } else {
                list.add(1);
                list.add(2);
                list.add(3);
                list.add(4);
                list.add(5);
                list.add(6);
                list.add(0);
            }
        }
        // Every index is rewritten, so no value survives from earlier contents of repeatDays.
        for (int i = 0; i < WEEK_LENGTH; i++) {
            if (list.contains(i)) {
                repeatDays[i] = true;
            } else {
                repeatDays[i] = false;
            }
        }
    }

    /**
     * 设置重复日
     *
     * @param repeatDays : repeatDays
     */
    public void setRepeatDays(boolean[] repeatDays) {
        // Stores a copy; the summary is not redrawn here, refreshRepeatText does that.
        this.repeatDays = repeatDays.clone();
    }

    /**
     * 显示到达时间
     *
     * @param startTime : startTime
     */
    public void setArriveTime(int startTime) {
        // Only the displayed text changes; arriveMinutes, which getArriveTime returns, keeps its
        // value.
        this.arriveTimeSummary.setText(formatTime(startTime));
    }

    /**
     * 显示离开时间
     *
     * @param endTime : endTime
     */
    public void setLeaveTime(int endTime) {
        // Uses the next-day format, so values of 1440 and above show the next-day marker.
        this.leaveTimeSummary.setText(formatTimeWithNextDay(endTime));
    }

    /**
     * 刷新重复日显示，超过两行时截断
     */
    public void refreshRepeatText() {
        this.repeatSummary.setText(formatRepeatText(repeatDays));
        // When the text wraps past two lines, it is cut at the end of the second line minus three
        // characters and "..." is appended; a second line ending at character 40 keeps 37
        // characters.
        if (repeatSummary.getLineCount() > 2) {
            int lineEnd = repeatSummary.getLayout().getLineEnd(1);
            CharSequence charSequence = formatRepeatText(repeatDays).subSequence(0, lineEnd - 3) + "...";
            this.repeatSummary.setText(charSequence);
        }
    }

    /**
     * @return arrive time
     */
    public int getArriveTime() {
        return this.arriveMinutes;
    }

    /**
     * @return leave time
     */
    public int getLeaveTime() {
        return this.leaveMinutes;
    }

    /**
     * @return repeat days string
     */
    public String getRepeatDaysString() {
        // Returns the comma-separated 1 to 7 codes built by formatRepeatDays.
        return formatRepeatDays(this.repeatDays);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh all-false array, filled next by either parsing or defaults.
        this.repeatDays = new boolean[WEEK_LENGTH];
        this.weekNames = getActivity().getResources().getStringArray(R.array.week_hobby);
        FragmentActivity activity = getActivity();
        if (activity instanceof CreateGeofence) {
            CreateGeofence createGeofence = (CreateGeofence) activity;
            this.isNewGeofence = createGeofence.isCreateMode();
            // Edit mode loads the stored days and times from the host; create mode keeps times at
            // 0 and applies place-type defaults.
            if (!this.isNewGeofence) {
                this.repeatDays = parseRepeatDays(createGeofence.getRepeatDay());
                this.arriveMinutes = createGeofence.getStartTime();
                this.leaveMinutes = createGeofence.getEndTime();
            } else {
                setDefaultRepeatDays();
            }

            // Views are wired only under CreateGeofence; under any other host the view fields stay
            // null.
            initViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * Only inflates the layout; its rows are looked up and wired later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more_settings_rule, container, false);
    }
}
