package com.hihonor.parentcontrol.parent.apptime;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 一周日期调整工具类
 */
public class WeekShiftUtils {
    private static final String LOG_TAG = "o";

    /**
     * constant: offset that rotates a week array by one day
     */
    private static final int ISO_DAY_OFFSET = 6;

    /**
     * convert monday is the first week to sunday is the first week, boolean
     *
     * @param daysOfWeek boolean[] days of a week
     * @return boolean[] days of a week
     */
    public static boolean[] shiftBooleanWeek(boolean[] daysOfWeek) {
        if (isMondayFirstOfWeek()) {
            return daysOfWeek;
        }
        int count = daysOfWeek.length;
        boolean[] array = new boolean[count];
        for (int i = 0; i < count; ++i) {
            int dayNum = (i + ISO_DAY_OFFSET) % (ISO_DAY_OFFSET + 1);
            // In arrays shorter than 7, slots whose source index is out of range stay false. For
            // length 5, out[0] stays false.
            if (dayNum < daysOfWeek.length) {
                array[i] = daysOfWeek[dayNum];
            }
        }
        return array;
    }

    /**
     * convert monday is the first week to sunday is the first week, String
     *
     * @param daysOfWeek String[] days of a week
     * @return String[] days of a week
     */
    public static String[] shiftStringWeek(String[] daysOfWeek) {
        if (isMondayFirstOfWeek()) {
            return daysOfWeek;
        }
        int count = daysOfWeek.length;
        String[] array = new String[count];
        for (int i = 0; i < count; ++i) {
            int dayNum = (i + ISO_DAY_OFFSET) % (ISO_DAY_OFFSET + 1);
            if (dayNum < daysOfWeek.length) {
                array[i] = daysOfWeek[dayNum];
            }
        }
        return array;
    }


    /**
     * Get is monday first of week, currently always false
     *
     * @return the boolean
     */
    private static boolean isMondayFirstOfWeek() {
        Logger2.warn(LOG_TAG, "isMondayFirstOfWeek=false");
        return false;
    }

    /**
     * convert sunday is the first week to monday is the first week
     *
     * @param week boolean[] days of a week
     * @return boolean[] days of a week
     */
    public static boolean[] shiftBooleanWeekBack(boolean[] week) {
        if (isMondayFirstOfWeek()) {
            return week;
        }
        int count = week.length;
        boolean[] array = new boolean[count];
        for (int i = 0; i < count; ++i) {
            int dayNum = (i + 1) % (ISO_DAY_OFFSET + 1);
            if (dayNum < week.length) {
                array[i] = week[dayNum];
            }
        }
        return array;
    }
}
