/*
 * Static helpers that fill a statistics request in place. The build*StatType methods append
 * dimension names to the request's dimension string. The build*StatGran methods set the
 * granularity together with a begin time and an end time. A request gets one or more dimension
 * calls and one granularity call, and each public method logs and returns on a null request.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

/**
 * 封装 {@link StatisticsRequestPdu}, 方便设置查询统计的dimension和粒度
 *
 */
public class StatReqPduBuilder {
    private static final String TAG = "StatReqPduBuilder";

    /**
     * 统计的dimension类型
     */
    private static String DIMENSION_PHONE_USAGE = "phoneUsage";
    private static String DIMENSION_APP_USAGE = "appUsage";
    private static String DIMENSION_EXTEND_INFO = "extendInfo";

    /**
     * 分割字符
     */
    private static String DIMENSION_SPLIT = "|";

    /**
     * 获取1天的粒度
     */
    private static int GRANULARITY_DAY = 1;
    /**
     * 获取7天的粒度
     */
    private static int GRANULARITY_WEEK = 7;

    private StatReqPduBuilder() {

    }

    /**
     * Appends type to the current dimension with "|" between entries, and a null or empty
     * dimension gets type alone. For example, buildPhoneUsageStatType followed by
     * buildAppUsageStatType gives "phoneUsage|appUsage". Names are not deduplicated, so calling
     * the same method twice repeats the name.
     */
    private static void addDimension(StatisticsRequestPdu requestPdu, String type) {
        String curDimension = requestPdu.getDimension();

        // 将type拼接到现在的dimension中
        requestPdu.setDimension(TextUtils.isEmpty(curDimension) ? type : curDimension + DIMENSION_SPLIT + type);
    }

    /**
     * Begin time comes from TimeUtils.getWeekStartTime and end time is the current time in
     * milliseconds, both written as decimal strings. Another call overwrites the granularity and
     * both times, so the last granularity call decides the range.
     */
    private static void addGranularity(StatisticsRequestPdu requestPdu, int granularity) {
        requestPdu.setGranularity(granularity);
        // The same granularity value (1 or 7) is passed on to pick the begin time.
        long startTime = TimeUtils.getWeekStartTime(granularity);
        requestPdu.setBeginTime(String.valueOf(startTime));
        long endTime = System.currentTimeMillis();
        requestPdu.setEndTime(String.valueOf(endTime));
    }

    /**
     * 添加全部统计dimension
     *
     * @param requestPdu 请求pdu
     */
    public static void buildAllStatType(StatisticsRequestPdu requestPdu) {
        if (requestPdu == null) {
            Logger2.error(TAG, "buildAllStatType -> get null pdu");
            return;
        }
        // Passes the three names already joined, which gives "phoneUsage|appUsage|extendInfo" on a
        // request with no dimension. On a request that already has one, they are appended after
        // another "|".
        addDimension(requestPdu, DIMENSION_PHONE_USAGE + DIMENSION_SPLIT + DIMENSION_APP_USAGE
                + DIMENSION_SPLIT + DIMENSION_EXTEND_INFO);
    }

    /**
     * 添加应用使用的统计dimension
     *
     * @param requestPdu 请求pdu
     */
    public static void buildAppUsageStatType(StatisticsRequestPdu requestPdu) {
        if (requestPdu == null) {
            Logger2.error(TAG, "buildPhoneUsageStatType -> get null pdu");
            return;
        }
        addDimension(requestPdu, DIMENSION_APP_USAGE);
    }

    /**
     * 添加手机使用的统计dimension
     *
     * @param requestPdu 请求pdu
     */
    public static void buildPhoneUsageStatType(StatisticsRequestPdu requestPdu) {
        if (requestPdu == null) {
            Logger2.error(TAG, "buildPhoneUsageStatType -> get null pdu");
            return;
        }
        addDimension(requestPdu, DIMENSION_PHONE_USAGE);
    }

    /**
     * 设置7天粒度, 与{@link #buildToDayStatGran(StatisticsRequestPdu)}二选一即可
     *
     * @param requestPdu 请求pdu
     */
    public static void buildSevenDayStatGran(StatisticsRequestPdu requestPdu) {
        if (requestPdu == null) {
            Logger2.error(TAG, "buildSevenDayStatGran -> get null pdu");
            return;
        }
        // Passes 7 as the granularity and as the argument for the begin time.
        addGranularity(requestPdu, GRANULARITY_WEEK);
    }

    /**
     * 设置1天粒度, 与{@link #buildSevenDayStatGran(StatisticsRequestPdu)}二选一即可
     *
     * @param requestPdu 请求pdu
     */
    public static void buildToDayStatGran(StatisticsRequestPdu requestPdu) {
        if (requestPdu == null) {
            Logger2.error(TAG, "buildToDayStatGran -> get null pdu");
            return;
        }
        // Passes 1; if buildSevenDayStatGran also runs, whichever of the two runs last overwrites
        // the other's granularity and times.
        addGranularity(requestPdu, GRANULARITY_DAY);
    }
}
