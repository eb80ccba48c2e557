package com.hihonor.parentcontrol.parent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Hour and minute picker (24-hour) shown by ParentTimePickerDialog. Each change the user makes is
 * passed to the listener as the text "HH:mm".
 */
public class ParentTimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnTimeTextChangedListener listener;

    /**
     * Listener for the picked time's text.
     */
    public interface OnTimeTextChangedListener {
        /**
         * Called after the user changed the hour or the minute.
         *
         * @param view the picker
         * @param timeText the picked time as "HH:mm"
         */
        void onTimeTextChanged(ParentTimePicker view, String timeText);
    }

    public ParentTimePicker(Context context) {
        this(context, null);
    }

    public ParentTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = createPicker(context, 23);
        minutePicker = createPicker(context, 59);
        addView(hourPicker);
        addView(minutePicker);
    }

    private NumberPicker createPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(Locale.ROOT, "%02d", value));
        picker.setOnValueChangedListener((view, oldValue, newValue) -> notifyTimeText());
        return picker;
    }

    private void notifyTimeText() {
        if (listener != null) {
            listener.onTimeTextChanged(this, String.format(Locale.ROOT, "%02d:%02d", getHour(), getMinute()));
        }
    }

    /**
     * Sets the shown time; values out of range are clamped by the pickers.
     */
    public void setTime(int hour, int minute) {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public void setOnTimeTextChangedListener(OnTimeTextChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Lays the picker out again after the dialog window changed size.
     */
    public void updateLayout() {
        requestLayout();
    }
}
