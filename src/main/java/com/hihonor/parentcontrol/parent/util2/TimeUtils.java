/*
 * Formats durations, counts and dates for display and derives day boundaries from the device
 * clock. Display helpers append text to a SpannableStringBuilder at 14sp with appendSpan, then
 * setDigitsBig lifts every digit run in the whole builder to 21sp, so numbers stand out from unit
 * words. Duration text comes from formatElapsedTime and formatHourMinute, which pick plural
 * resources for hours and minutes. Day-boundary helpers take a Calendar for now in the default
 * time zone and clear its time fields; getAverageTimeText builds on getMidnightMillis this way. No
 * state is kept between calls.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间处理工具类
 */
public final class TimeUtils {
    private static final String TAG = "TimeUtils";

    /**
     * 向SpannableStringBuilder添加一截字符串
     *
     * @param builder SpannableStringBuilder实例
     * @param string  被添加的字符串
     * @param size    字符大小
     */
    public static void appendSpan(SpannableStringBuilder builder, String string, int size) {
        if (builder == null || size <= 0 || TextUtils.isEmpty(string)) {
            Logger2.error(TAG, "addSpan -> get illegal params");
            return;
        }
        // start is the length before appending, so the span set below covers only the new text;
        // appending "3 min" to "Used " spans indices 5 to 10.
        int start = builder.toString().length();
        builder.append(string);
        int end = builder.toString().length();
        if (start < 0 || start > end) {
            Logger2.error(TAG, "addSpan -> index error");
            return;
        }
        Logger2.debug(TAG, "addSpan -> start:" + start + ", end:" + end + ", string:" + builder.toString());
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of this range out of
        // the size span.
        builder.setSpan(new AbsoluteSizeSpan(size), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 将时长格式化后添加到SpannableStringBuilder
     *
     * @param context  上下文
     * @param builder  builder
     * @param duration 时长(ms)
     */
    public static void appendTimeSpan(Context context, SpannableStringBuilder builder, long duration) {
        // Negative durations are rejected, but zero is accepted and formats as zero minutes.
        if (builder == null || builder.toString() == null || duration < 0) {
            Logger2.error(TAG, "addTimeSpan -> get illegal params");
            return;
        }
        // The duration text goes in at 14sp, then setDigitsBig raises its digits to 21sp, leaving
        // the unit words at the smaller size.
        int textSize = BarChartUtils.sp2px(context, 14.0F);
        appendSpan(builder, formatElapsedTime(context, duration), textSize);
        setDigitsBig(context, builder);
    }

    /**
     * 将次数控件按要求格式化后添加到SpannableStringBuilder
     *
     * @param context  上下文
     * @param builder  builder
     * @param timesCnt 次数
     */
    public static void appendTimesSpan(Context context, SpannableStringBuilder builder, long timesCnt) {
        if (context == null || builder == null || builder.toString() == null || timesCnt < 0) {
            Logger2.error(TAG, "addTimesSpan -> get illegal params");
            return;
        }
        int textSize = BarChartUtils.sp2px(context, 14.0F);
        // The times_count resource is filled with the count; its digits are then enlarged the same
        // way as a duration's.
        appendSpan(builder, context.getResources().getString(R.string.times_count, timesCnt), textSize);
        setDigitsBig(context, builder);
    }

    /**
     * 时间转时间戳
     *
     * @param date 时间
     * @return 时间戳
     */
    public static long dateToTimestamp(String date) {
        // Empty input returns 0 without parsing.
        if (TextUtils.isEmpty(date)) {
            Logger2.warn(TAG, "date2TimeStamp dateStr is empty");
            return 0L;
        }
        // Parsing uses the device's default time zone and locale; building a new formatter on each
        // call means no SimpleDateFormat instance is ever shared between threads, which that class
        // does not support.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = 0;
        try {
            Date parse = simpleDateFormat.parse(date);
            timeStamp = parse.getTime();
            return timeStamp;
        } catch (ParseException e) {
            Logger2.error(TAG, "date2TimeStamp ParseException");
        }
        // A parse failure falls through with timeStamp still 0, the same result as empty input.
        return timeStamp;
    }

    /**
     * 将小时和分钟转化为字符串
     *
     * @param context the context
     * @param hour    hour num
     * @param min     hour min
     * @return string
     */
    public static String formatHourMinute(Context context, int hour, int min) {
        if (context == null) {
            return "";
        }
        // With hour 0 only minutes are shown, so (0, 0) gives the zero-minute plural; with min 0
        // only hours are shown; (2, 15) fills both into the hour_min template.
        if (hour == 0) {
            return context.getResources().getQuantityString(R.plurals.simple_min, min, min);
        } else if (min == 0) {
            return context.getResources().getQuantityString(R.plurals.simple_hour_2, hour, hour);
        } else {
            final String hourString = context.getResources().getQuantityString(R.plurals.simple_hour_2, hour, hour);
            final String minString = context.getResources().getQuantityString(R.plurals.simple_min, min, min);
            return String.format(Locale.ROOT, context.getString(R.string.hour_min), hourString, minString);
        }
    }

    /**
     * 将分钟转化为字符串，
     *
     * @param context the context
     * @param minutes minutes num
     * @return string
     */
    public static String formatMinutes(Context context, int minutes) {
        // Splits into whole hours and the remainder: 135 minutes becomes formatHourMinute(context,
        // 2, 15).
        return formatHourMinute(context, minutes / 60, minutes % 60);
    }

    /**
     * 获取平均解锁时间文本
     *
     * @param context        传入的context
     * @param timesCnt       最近一周解锁总次数
     * @param isContainToday 是否包含今天时间
     * @return 返回平均解锁时间
     */
    public static String getAverageTimeText(Context context, long timesCnt, boolean isContainToday) {
        if (context == null) {
            Logger2.error(TAG, "getAverageTimeFormattedString -> get null context");
            return "";
        }
        // Milliseconds since today's local midnight; at 12:00 this is 43,200,000.
        long weekTime = System.currentTimeMillis() - getMidnightMillis();
        // Only with isContainToday are six full days (6 × 86,400,000 ms) added, giving today's
        // part plus six earlier days; at 12:00 that totals 561,600,000.
        if (isContainToday) {
            // 加上六天的毫秒数
            weekTime += 518400000L;
        }
        // Average gap between unlocks: 561,600,000 / 100 unlocks = 5,616,000 ms, which
        // formatElapsedTime renders as 1 hour 33 minutes. A zero count skips the division and,
        // like a quotient that truncates to 0, falls through to the no_use text.
        long averageTime = timesCnt != 0 ? weekTime / timesCnt : 0;
        String averageTimeText;
        if (averageTime == 0) {
            averageTimeText = context.getResources().getString(R.string.no_use);
        } else {
            String elapsed = formatElapsedTime(context, averageTime);
            averageTimeText = context.getString(R.string.unlock_frequency_text, elapsed);
        }
        return averageTimeText;
    }

    /**
     * getCalendarForDuration
     *
     * @param duration ms, 距离00:00的时间.
     * @return 对应时刻的Calendar
     */
    public static Calendar getCalendarForDuration(long duration) {
        final Calendar calendar = Calendar.getInstance();
        // A negative duration returns the current time unchanged.
        if (duration < 0) {
            return calendar;
        }
        final long[] hourMinSec = new long[3];
        splitDurationToHourMinSec(duration, hourMinSec);
        // Calendar is lenient by default, so an hour count above 23 rolls forward into later days
        // instead of failing.
        calendar.set(Calendar.HOUR_OF_DAY, (int) hourMinSec[0]);
        calendar.set(Calendar.MINUTE, (int) hourMinSec[1]);
        // hourMinSec[2] holds the leftover milliseconds under one minute, so 5463 becomes second 5
        // and millisecond 463.
        calendar.set(Calendar.SECOND, (int) hourMinSec[2] / 1000);
        calendar.set(Calendar.MILLISECOND, (int) hourMinSec[2] % 1000);
        return calendar;
    }

    /**
     * 返回距离 startTime已经过去了多少分钟.
     *
     * @param startTime 起始时间戳(ms)
     * @return 分钟数
     */
    public static int minutesSince(long startTime) {
        // Integer division truncates toward zero: 119,999 ms gives 1 minute, and a startTime in
        // the future gives a negative count.
        return (int) ((System.currentTimeMillis() - startTime) / (60 * 1000));
    }

    /**
     * 获取今天是星期几，周一为1，周日为7
     *
     * @return 周状态
     */
    public static int getWeekDayIndex() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);

        // get current dayOfWeek
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; Sunday is moved to 7 and the rest shift
        // down by one, so Monday (2) becomes 1.
        if (dayOfWeek == Calendar.SUNDAY) {
            return 7;
        }
        return dayOfWeek - 1;
    }

    /**
     * 获取当前日期
     *
     * @return 日期<p>
     */
    public static String getCurrentDateTimeString() {
        // Formatted in the default locale and time zone.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 返回当前时间处于一天的第几分钟 [0,24 * 60 -1]
     *
     * @return 分钟数
     */
    public static int getMinuteOfDay() {
        final Calendar calendar = Calendar.getInstance();
        // Minutes since midnight from the 24-hour field; 13:05 gives 785.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * @param context the context
     * @param elapse  时长(ms)
     * @return 格式化后的时间字符
     */
    public static String formatElapsedTime(Context context, long elapse) {
        final String timeString;
        if (context == null) {
            Logger2.error(TAG, "getFormatedTimeElapsed -> context is null");
            return "";
        }

        Resources resources = context.getResources();
        // Zero is shown through the minutes plural with the value 0.
        if (elapse == 0) {
            timeString = resources.getQuantityString(R.plurals.simple_min, 0, 0);
        } else if (elapse < 60000L && elapse > 0) {
            // Any positive duration under one minute formats unit_second_1 with the fixed value 1,
            // whatever the exact length.
            timeString = String.format(Locale.ENGLISH, resources.getString(R.string.unit_second_1), 1);
        } else if (elapse < 3600000L) {
            // From one minute up to under an hour, minutes are truncated: 150,000 ms gives 2.
            final int minute = (int) (elapse / 60000L);
            timeString = resources.getQuantityString(R.plurals.simple_min, minute, minute);
        } else {
            final long hour = elapse / 3600000L;
            // Whole minutes left after removing full hours: 5,400,000 ms gives hour 1 and minutes
            // 30, joined through hour_min; 7,200,000 ms gives minutes 0 and shows hours only.
            final long minutes = (elapse - hour * 3600000L) / 60000L;

            if (minutes != 0) {
                final String hourString = resources.getQuantityString(R.plurals.simple_hour_2, (int) hour, (int) hour);
                final String minString = resources.getQuantityString(R.plurals.simple_min, (int) minutes, (int) minutes);
                timeString = String.format(Locale.ENGLISH, resources.getString(R.string.hour_min), hourString, minString);
            } else {
                timeString = resources.getQuantityString(R.plurals.simple_hour_2, (int) hour, (int) hour);
            }
        }
        return timeString;
    }

    /**
     * 将毫秒时长转化为 小时数，分钟数和秒数. 不满1小时的不会计入小时数，不满1分钟的不会放入分钟数中 例子:135605463 是 37:40:05[小时:分钟: 秒:毫秒], 返回{37,40,5463}
     *
     * @param duration 长度ms
     * @param result   结果
     */
    public static void splitDurationToHourMinSec(long duration, /* OUT */long[] result) {
        if (result.length < 3 || duration < 0) {
            Logger2.warn(TAG, "getHourAndMin ->> invalid input parameter. length = " + result.length);
        }
        // Each branch fills all three slots, hours, minutes and leftover milliseconds; 4,000,000
        // ms gives {1, 6, 40000}.
        if (duration >= 3600000L) // >= 1h
        {
            result[0] = duration / 3600000L; // h
            result[1] = (duration % 3600000L) / 60000L; // min
            result[2] =
                    (duration % 3600000L) % 60000L; // ms
        } else if (duration >= 60000L) // 1h > d >= 1min
        {
            result[0] = 0; // h
            result[1] = duration / 60000L; // min
            result[2] = duration % 60000L; // ms
        } else if (duration >= 0) // 1min > d >= 0
        {
            result[0] = 0; // h
            result[1] = 0; // min
            result[2] = duration; // ms
        } else {
            Logger2.debug(TAG, "getHourAndMin -> error : " + duration);
        }
    }

    /**
     * 格式化日期
     *
     * @param date 时间
     * @return 返回格式化时间
     */
    public static String formatDateForDisplay(Long date) {
        final Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display; the same calendar is reused
        // below for the timestamp.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        Date timestamp = new Date(date);
        calendar.setTime(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        StringBuilder builder = new StringBuilder();
        // A timestamp from an earlier year shows year/month/day without zero padding.
        if (year < nowYear) {
            builder.append(year).append("/");
            builder.append(month).append("/");
            builder.append(day);
        } else {
            // In the same year, an earlier month or an earlier day of the month shows month/day;
            // otherwise hour:minute with a zero-padded minute, such as 9:05.
            if (month < nowMonth || day < nowDay) {
                builder.append(month).append("/");
                builder.append(day);
            } else {
                builder.append(hour);
                builder.append(":");
                if (min < 10) {
                    builder.append("0");
                }
                builder.append(min);
            }
        }

        return builder.toString();
    }

    private static long getDaysAgoStartMillis(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Subtracting from DAY_OF_MONTH can reach zero or below; the lenient Calendar carries that
        // back into the previous month, so on the 3rd a daysAgo of 6 lands six days earlier in the
        // prior month.
        calendar.set(Calendar.DAY_OF_MONTH, day - daysAgo);
        return calendar.getTime().getTime();
    }

    /**
     * 获取统计周期最早的start时间
     *
     * @param weekday 周
     * @return 最早时间
     */
    public static long getWeekStartTime(int weekday) {
        long firstDay = 0L;
        // 周日的索引
        final int sunday = 1;
        final int saturday = 7;
        // weekday follows Calendar numbering (1 Sunday, 7 Saturday): 1 gives today's midnight, 7
        // gives midnight six days ago, and any other value gives 0.
        switch (weekday) {
            case sunday:
                firstDay = getTodayStartTime();
                break;
            case saturday:
                firstDay = getDaysAgoStartMillis(6);
                Logger2.warn(TAG, "CurrentWeek startTime:" + firstDay);
                break;
            default:
                break;
        }
        return firstDay;
    }

    /**
     * 获取当前时间
     * @return 返回时间
     */
    public static String getTodayDateString() {
        return getDateString(true);
    }

    /**
     * 获取格式化时间
     * @param needSep 是否需要分割
     * @return 返回时间
     */
    public static String getDateString(boolean needSep) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        // With needSep the result is year-MM-dd with hyphens, without it yyyyMMdd; month and day
        // are zero-padded to two digits.
        if (needSep) {
            builder.append("-");
        }
        int month = ca.get(Calendar.MONTH) + 1;
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month);
        if (needSep) {
            builder.append("-");
        }
        int day = ca.get(Calendar.DATE);
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }

    /**
     * 获取开始时间
     * @return 返回时间
     */
    public static long getTodayStartTime() {
        final Calendar calendar = Calendar.getInstance();
        // Only hour, minute and second are cleared here; the milliseconds carried over from now
        // stay until the divide-and-multiply by 1000 below drops them.
        calendar.setTime(new Date());
        //将小时至0
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        //将分钟至0
        calendar.set(Calendar.MINUTE, 0);
        //将秒至0
        calendar.set(Calendar.SECOND, 0);
        //获得当前时间的long类型时间戳，并去掉毫秒部分
        return calendar.getTime().getTime() / 1000 * 1000;
    }

    /**
     * 将字符串中的数字部分设为大字号
     *
     * @param context 上下文
     * @param builder builder
     */
    public static void setDigitsBig(Context context, SpannableStringBuilder builder) {
        if (context == null || builder == null) {
            Logger2.error(TAG, "setDigitBig -> get null input");
            return;
        }
        String string = builder.toString();
        if (TextUtils.isEmpty(string)) {
            Logger2.error(TAG, "setDigitBig -> get empty input");
            return;
        }
        // This scans the whole builder, not just the last append, so digits in earlier text also
        // get this 21sp span on top of any 14sp one. isOutsideDigitRun is true while no digit run
        // is open; a run is spanned once the next non-digit or the end of the text is reached.
        final int textSize = BarChartUtils.sp2px(context, 21.0F);
        final int length = string.length();
        boolean isOutsideDigitRun = true;
        int index = 0;
        int digitPartStart = index;
        int digitPartEnd = index;
        while (index < length) {
            char ch = string.charAt(index);
            if (Character.isDigit(ch)) {
                if (isOutsideDigitRun) {
                    digitPartStart = index;
                    isOutsideDigitRun = false;
                }
            } else {
                if (!isOutsideDigitRun) {
                    // The run ends at this non-digit, and since span ends are exclusive this
                    // character itself stays at its old size.
                    digitPartEnd = index;
                    isOutsideDigitRun = true;
                }
                if (digitPartStart < digitPartEnd) {
                    builder.setSpan(new AbsoluteSizeSpan(textSize), digitPartStart,
                            digitPartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            index++;
        }
        // A digit run that reaches the end has no non-digit to close it, so it is spanned here up
        // to the full length; "ab12cd3" gets 2 to 4 in the loop and 6 to 7 here.
        if (!isOutsideDigitRun) {
            builder.setSpan(new AbsoluteSizeSpan(textSize), digitPartStart,
                    length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * returns timestamp of midnight 00:00 for this day (at device locale).
     * @return returns timestamp of midnight 00:00 for this day (at device locale).
     */
    public static long getMidnightMillis() {
        Calendar cal = Calendar.getInstance();
        // All four time fields are cleared in the default time zone, giving the exact start of
        // today that getAverageTimeText subtracts from now.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }
}
