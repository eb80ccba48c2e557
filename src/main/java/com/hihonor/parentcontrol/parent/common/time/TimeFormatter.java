package com.hihonor.parentcontrol.parent.common.time;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Formats the time held by a Calendar for display. Every caller asks for format(8): the time of
 * day as hours and minutes, in the 12- or 24-hour form the user has chosen.
 */
public class TimeFormatter {
    private static final int HOUR_MINUTE = 8;

    private final Context context;

    private final Calendar calendar;

    public TimeFormatter(Context context, Calendar calendar) {
        this.context = context;
        this.calendar = calendar;
    }

    /**
     * Formats the calendar in the given style; 8 is hours and minutes, e.g. "09:30" or "9:30 AM".
     *
     * @param style the style, 8
     * @return the text, "" without a context or calendar
     */
    public String format(int style) {
        if (style != HOUR_MINUTE) {
            throw new IllegalArgumentException("unsupported style " + style);
        }
        if (context == null || calendar == null) {
            return "";
        }
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        timeFormat.setTimeZone(calendar.getTimeZone());
        return timeFormat.format(calendar.getTime());
    }
}
