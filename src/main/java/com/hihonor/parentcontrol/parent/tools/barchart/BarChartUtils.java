/*
 * Static helpers that build the values and label lists fed to BarChartGenerator and
 * LineChartGenerator: pixel conversions, hour and date labels, axis ceilings and index ranges.
 * Each helper that takes a Context returns an empty or shorter list, or an unscaled number, when
 * the Context is null.
 */
package com.hihonor.parentcontrol.parent.tools.barchart;

import android.content.Context;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 图表工具类
 */
public class BarChartUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return 像素值
     */
    public static int dip2px(Context context, float dpValue) {
        float scale;
        // With no Context the value is only rounded, not scaled.
        if (context == null) {
            Logger2.error("BarChartUtils", "dip2px -> get null context");
        } else {
            scale = context.getResources().getDisplayMetrics().density;
            dpValue = dpValue * scale;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     *
     * @param context 上下文
     * @param spValue sp值
     * @return 像素值
     */
    public static int sp2px(Context context, float spValue) {
        float scale;
        if (context == null) {
            Logger2.error("BarChartUtils", "sp2px -> get null context");
        } else {
            // scaledDensity also reflects the user's font size setting.
            scale = context.getResources().getDisplayMetrics().scaledDensity;
            spValue = spValue * scale;
        }
        return (int) (spValue + 0.5f);
    }

    /**
     * 获取0、6、12、18、24点的时间标签
     *
     * @param context 上下文
     * @return 时间标签列表
     */
    public static ArrayList<String> getTimeAxisLabels(Context context) {
        ArrayList<String> labels = new ArrayList<>(0);
        if (context == null) {
            return labels;
        }
        // Five labels over a 24-hour span; in BarChartGenerator an X maximum of 24 gives a spacing
        // of 6 per label.
        labels.add(context.getResources().getString(R.string.time_clock1, 0));
        labels.add(context.getResources().getString(R.string.time_clock1, 6));
        labels.add(context.getResources().getString(R.string.time_clock1, 12));
        labels.add(context.getResources().getString(R.string.time_clock1, 18));
        labels.add(context.getResources().getString(R.string.time_clock1, 24));

        return labels;
    }

    /**
     * 获取日期列表1/15格式
     *
     * @param context 上下文
     * @return 周的日期列表
     */
    public static ArrayList<String> getDateLabels(Context context) {
        final int limitDays = 6;
        ArrayList<String> labels = new ArrayList<>(0);
        if (context == null) {
            return labels;
        }
        // Counts down from six days ago to yesterday, so labels run oldest first and today comes
        // last.
        for (int limit = limitDays; limit > 0; limit--) {
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so going below day 1 rolls into the previous month.
            // MONTH is zero-based, hence the + 1.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - limit);
            labels.add((calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE));
        }
        // The last label is the localized today string, the same resource LineChartGenerator uses
        // to look up today's duration.
        labels.add(context.getResources().getString(R.string.today));

        return labels;
    }

    /**
     * 根据显示值的最大值,获取X坐标显示的时间的最大值
     *
     * @param xValueMax 显示值的最大值
     * @return 最大值
     */
    public static int getHourAxisMax(int xValueMax) {
        if (xValueMax < 0) {
            // Values are in milliseconds; a negative input gets a one-hour axis.
            return 60 * 60 * 1000;
        }
        // 转化成小时
        int hours = xValueMax / (60 * 60 * 1000);
        // Rounds up to the next even hour strictly above: 3 h gives (3 / 2 + 1) * 2 = 4 h, 4 h
        // gives 6 h, and anything under an hour stays at one hour.
        return hours < 1 ? 60 * 60 * 1000 : (hours / 2 + 1) * 2 * 60 * 60 * 1000;
    }

    /**
     * 区间20向上取整
     * 例如 0 - 20 取20
     *     20 - 40 取40
     *     220- 240取240
     * @param value 需要取整的值
     */
    public static int roundUpToMultipleOf20(int value) {
        int step = 20;
        if (value <= 0) {
            return step;
        }
        int times = value / step;
        // Exact multiples are kept: 40 gives 40, while 41 gives 60.
        if (value % step != 0) {
            times = times + 1;
        }
        return times * step;
    }

    /**
     * 类型为7时返回0到6的下标，否则返回0到24的下标
     *
     * @param type 类型
     * @return 下标列表
     */
    public static ArrayList<Integer> getIndexRange(int type) {
        ArrayList<Integer> range = new ArrayList<>();
        // 7 indices for a week, 25 for hours 0 to 24 inclusive.
        int end = type == 7 ? 7 : 25;
        for (int i = 0; i < end; i++) {
            range.add(i);
        }
        return range;
    }

    /**
     * 获取使用量Y轴的坐标
     *
     * @param context 上下文
     * @param timeMax 次数最大值
     * @return 坐标值
     */
    public static ArrayList<String> getTimesLabels(Context context, int timeMax) {
        ArrayList<String> labels = new ArrayList<>(0);
        labels.add("0");
        if (context == null) {
            return labels;
        }

        // The top label uses the same rounding as roundUpToMultipleOf20. BarChartGenerator places
        // it on the ceiling when setYMax receives that same rounded value.
        labels.add(context.getResources().getString(R.string.times_count, roundUpToMultipleOf20(timeMax)));
        return labels;
    }

    /**
     * 根据使用时长最大值获得Y轴的坐标
     *
     * @param context 上下文
     * @param xValueMax 使用时长最大值
     * @return Y轴坐标值
     */
    public static ArrayList<String> getDurationLabels(Context context, int xValueMax) {
        final int minute = 60;
        ArrayList<String> labels = new ArrayList<>(0);
        labels.add("0");
        if (context == null) {
            return labels;
        }
        // 转化成小时
        int hours = 0;
        if (xValueMax > 0) {
            hours = xValueMax / (minute * minute * 1000);
        }

        int max;
        int id;
        // Follows getHourAxisMax but in hours: 3.5 h (12,600,000 ms) becomes 4 hours, and anything
        // under one hour is labelled a flat 60 minutes.
        if (hours < 1) {
            // 小于1h时，显示 min
            max = minute;
            id = R.plurals.min;
        } else {
            max = (hours / 2 + 1) * 2;
            id = R.plurals.hour;
        }

        // max serves as both the plural quantity and the format argument.
        labels.add(context.getResources().getQuantityString(id, max, max));
        return labels;
    }

    /**
     * 获取从0开始的连续整数列表
     * @param yMax 列表长度
     * @return 整数列表
     */
    public static ArrayList<Integer> getRange(int yMax) {
        ArrayList<Integer> range = new ArrayList<>();
        for (int i = 0; i < yMax; i++) {
            range.add(i);
        }
        return range;
    }

    /**
     * 获取X坐标的可变刻度范围
     *
     * @param xDimension X轴坐标点的个数
     * @param divisor 除数
     * @return X坐标范围
     */
    public static ArrayList<Integer> getScaledRange(int xDimension, int divisor) {
        ArrayList<Integer> range = new ArrayList<>();
        for (int i = 0; i < xDimension; i++) {
            // Spreads xDimension points evenly over [0, divisor), truncated: xDimension 4 with
            // divisor 100 gives 0, 25, 50, 75, so divisor itself is never reached.
            range.add((int) ((i / ((xDimension) * 1.0)) * divisor));
        }
        return range;
    }
}
