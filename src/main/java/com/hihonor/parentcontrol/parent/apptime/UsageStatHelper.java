/*
 * Turns stored phone-usage tables into chart events and rolls serialised per-slot time lists
 * forward. parseUsageStats sorts tables by data type into the two bar-chart slots of a
 * TimeLimitStatEvent. parseBarChart builds each chart by pairing an index range for the table's
 * granularity with the time slots that sumAndFillIntegers derives from the table's JSON number
 * list. buildDayTimeString stands apart from this parsing path and produces the JSON list that a
 * new day or week starts from.
 */
package com.hihonor.parentcontrol.parent.apptime;

import com.hihonor.parentcontrol.parent.data.PhoneUsageTable;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;

import java.util.ArrayList;
import java.util.List;

public class UsageStatHelper {

    private static final String TAG = "UsageStatHelper";

    /**
     * Appends each value, truncated to int, to integers and returns a running total. Because
     * result is a long, each += truncates after adding, so [1.5, 2.7] gives slots 1 and 2 and a
     * sum of 3. If either list is null it returns 0 and leaves integers unchanged.
     */
    public static long sumAndFillIntegers(ArrayList<Integer> integers, List<Double> doubleList) {
        if (integers == null || doubleList == null) {
            Logger2.error(TAG, "doubleListToIntegerList -> get null list");
            return 0L;
        }
        Logger2.error(TAG, "doubleList:" + doubleList);
        long result = 0;
        for (Double number : doubleList) {
            integers.add((int) (number / 1F));
            result += number;
        }
        return result;
    }

    /**
     * Returns JSON for the new list, or oldDayTimeString itself when the week list is not exactly
     * seven entries or dayNum is not positive. An unknown granularity serialises an empty list.
     */
    public static String buildDayTimeString(int granularity, int dayNum, String oldDayTimeString) {
        List<Long> result = new ArrayList<>();
        if (granularity == 1) {
            // day granularity: one empty value per hour
            for (int i = 0; i < 24; i++) {
                result.add(0L);
            }
        } else if (granularity == 7) {
            List<Double> doubleList = GsonUtil.fromJsonList(oldDayTimeString, Double.class);
            if (doubleList == null || doubleList.size() != 7
                    || dayNum <= 0) {
                Logger2.error(TAG, "initNewDayTimeString -> get illegal params");
                return oldDayTimeString;
            }
            Logger2.debug(TAG, "initNewDayTimeString -> get dayNum:" + dayNum);
            // week granularity: drop the oldest days and append empty ones
            for (int i = 0; i < dayNum; i++) {
                doubleList.remove(0);
                doubleList.add(0D);
            }
            for (Double number : doubleList) {
                // Null entries become 0, and longValue truncates any fraction.
                result.add(number == null ? 0 : number.longValue());
            }
        } else {
            Logger2.error(TAG, "initNewDayTimeString -> get unknown granularity:" + granularity);
            // 未定义的粒度，不处理
        }
        Logger2.debug(TAG, "initNewDayTimeString -> result:" + result);
        return GsonUtil.toJson(result);
    }

    /**
     * A null table yields a default event with nothing set. A time string that parses to null
     * leaves the slots empty and the sum at 0, since sumAndFillIntegers returns 0 on a null list.
     */
    public static TimeLimitEvent parseBarChart(PhoneUsageTable table) {
        TimeLimitEvent results = new TimeLimitEvent();
        if (table == null) {
            Logger2.error(TAG, "parseBarChartEvent -> get null table");
            return results;
        }
        String timeDetail = table.getTimeString();
        ArrayList<Integer> appIds = BarChartUtils.getIndexRange(table.getGranularity());
        // 统计时间
        ArrayList<Integer> timeSlot = new ArrayList<>();
        long sum = sumAndFillIntegers(timeSlot, GsonUtil.fromJsonList(timeDetail, Double.class));
        results.setSum(sum);
        results.setAppIds(appIds);
        results.setTimeSlots(timeSlot);
        Logger2.error(TAG, "parseBarChartEvent -> parse even:" + results);
        return results;
    }

    /**
     * A later table of the same data type overwrites the earlier event, and the last non-null
     * table's time range wins. The event keeps the usage-time chart as its current limit, the
     * unlock-count chart as its previous limit and the time range (1 day or 7) as its status.
     */
    public static TimeLimitStatEvent parseUsageStats(List<PhoneUsageTable> tables) {
        TimeLimitStatEvent results = new TimeLimitStatEvent();
        if (tables == null || tables.isEmpty()) {
            Logger2.error(TAG, "parseUsageStatEvent -> get empty tables");
            return results;
        }
        Logger2.debug(TAG, "parseUsageStatEvent -> tables.size:" + tables.size());
        for (PhoneUsageTable table : tables) {
            if (table == null) {
                Logger2.error(TAG, "parseUsageStatEvent -> get null table");
                continue;
            }
            if ("usageTime".equals(table.getDataType())) {
                Logger2.debug(TAG, "parseUsageStatEvent -> get usage data type");
                results.setCurrentLimit(parseBarChart(table));
            } else if ("unlockTimes".equals(table.getDataType())) {
                Logger2.debug(TAG, "parseUsageStatEvent -> get unlock data type");
                results.setPreviousLimit(parseBarChart(table));
            } else {
                Logger2.warn(TAG, "parseUsageStatEvent -> get unknown data type");
            }
            // Set for every non-null table, including tables of an unknown data type.
            results.setStatus(table.getGranularity());
        }
        return results;
    }
}
