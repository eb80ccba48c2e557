/*
 * Shows a child's usage statistics as two bar charts with text totals. One chart is for usage time
 * and one is for unlock counts; the layout's app-ranking section is hidden. When the view is
 * created, initView builds one BarChartGenerator per chart and draws all-zero placeholder bars
 * with zero totals. setData then replaces both charts and texts from a TimeLimitStatEvent. The
 * isWeek flag, set through setWeek, picks 7 bars with date labels or 25 bars with time-axis
 * labels. It is read when the view is created, so it must be set before onCreateView for the
 * placeholder bar count to match.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartGenerator;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.parentcontrol.parent.ui.activity.UsageStatActivity;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public abstract class BaseUsageStatFragment extends Fragment {
    /**
     * Uses the runtime class name, so log lines from a concrete subclass carry the subclass's
     * name.
     */
    private final String tag = getClass().getName();

    /**
     * Taken from the host activity in onCreate. If it is null, onCreateView returns no view, and
     * every chart helper and text field stays null.
     */
    private Context context;

    private View usageStatView;

    private View usageRankView;

    private View unlockStatView;

    private BarChart usageChart;

    private BarChart unlockChart;

    private BarChartGenerator usageChartHelper;

    private BarChartGenerator unlockChartHelper;

    private HwTextView usageTimeText;

    private HwTextView unlockTimesText;

    private HwTextView averageTimeText;

    /**
     * Selects week mode (7 bars, date labels) or day mode (25 bars, time-axis labels), and is also
     * passed to the average-time text.
     */
    private boolean isWeek;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof UsageStatActivity) {
            ((UsageStatActivity) activity).onStatFragmentCreated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returning null here means initView never runs, so the helpers and text views stay null.
        // Later setData calls then skip chart updates through the null checks in updateBarChart
        // and updateTextViews.
        if (inflater == null || context == null) {
            Logger2.error(tag, "onCreateView -> get null params");
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_base_usage_stat, container,
                false);

        initView(view);

        return view;
    }

    /**
     * A zero total shows the "no use" string, with 21sp converted to pixels for the current
     * display. Any other value is formatted by TimeUtils.appendTimeSpan. A null context yields an
     * empty span.
     */
    private SpannableStringBuilder buildUseTimeSpan(long useTime) {
        SpannableStringBuilder textSpan = new SpannableStringBuilder("");
        if (context == null) {
            Logger2.error(tag, "getTimeSpanText -> get null context");
            return textSpan;
        }

        if (useTime == 0) {
            int timeTextSize = BarChartUtils.sp2px(context, 21f);
            TimeUtils.appendSpan(textSpan, context.getString(R.string.no_use), timeTextSize);
            return textSpan;
        }

        TimeUtils.appendTimeSpan(context, textSpan, useTime);

        Logger2.info(tag, "textSpan:" + textSpan.toString());

        return textSpan;
    }

    /**
     * Formats the unlock count through TimeUtils into a fresh span; unlike buildUseTimeSpan there
     * is no special text for zero.
     */
    private SpannableStringBuilder buildUnlockTimesSpan(long unlockTimes) {
        SpannableStringBuilder textSpan = new SpannableStringBuilder("");
        TimeUtils.appendTimesSpan(context, textSpan, unlockTimes);

        Logger2.info(tag, "textSpan:" + textSpan.toString());

        return textSpan;
    }

    /**
     * Builds placeholder data of dataSize points: 7 in week mode and 25 in day mode. The same x
     * and y lists feed both charts, and a chart is drawn only if its helper was created.
     */
    private void updateCharts() {
        int dataSize;
        if (isWeek) {
            dataSize = 7;
        } else {
            dataSize = 25;
        }

        ArrayList<Integer> xValues = BarChartUtils.getIndexRange(dataSize);
        // 初始化柱状图时各数据值默认为0
        ArrayList<Integer> yValues = BarChartUtils.getScaledRange(dataSize, 0);

        if (usageChartHelper != null) {
            updateBarChart(usageChartHelper, xValues, yValues);
        }

        if (unlockChartHelper != null) {
            updateBarChart(unlockChartHelper, xValues, yValues);
        }
    }

    /**
     * Looks up title and value views only inside sections that are currently VISIBLE. initView
     * sets the rank section to GONE before calling this, so its title is never set. Fields for a
     * hidden section stay null, and updateTextViews skips them. Titles are uppercased with the
     * default locale.
     */
    private void initTitles() {
        TextView usageTitle = null;
        if (usageStatView != null && usageStatView.getVisibility() == View.VISIBLE) {
            usageTitle = usageStatView.findViewById(R.id.title_left);
            usageTimeText = usageStatView.findViewById(R.id.used_time_text);
        }

        TextView appRankTitle = null;
        if (usageRankView != null && usageRankView.getVisibility() == View.VISIBLE) {
            appRankTitle = usageRankView.findViewById(R.id.title_left);
        }

        TextView unlockTimesTitle = null;
        if (unlockStatView != null && unlockStatView.getVisibility() == View.VISIBLE) {
            unlockTimesTitle = unlockStatView.findViewById(R.id.title_left);
            unlockTimesText = unlockStatView.findViewById(R.id.unlock_times_text);
            averageTimeText = unlockStatView.findViewById(R.id.average_time_text);
        }

        if (usageTitle != null) {
            usageTitle.setText(context.getResources().getString(R.string.usage_statistics).
                    toUpperCase(Locale.getDefault()));
        }

        if (appRankTitle != null) {
            appRankTitle.setText(context.getResources()
                    .getString(R.string.use_ranking_of_applications)
                    .toUpperCase(Locale.getDefault()));
        }

        if (unlockTimesTitle != null) {
            unlockTimesTitle.setText(context.getResources().getString(R.string.unlock_statistics).
                    toUpperCase(Locale.getDefault()));
        }

        // 柱状图加载过程中也要显示TextView
        updateTextViews(0, 0);
    }

    /**
     * Order matters: the sections are found and the rank section is hidden before initTitles
     * checks visibility, and the chart helpers exist before updateCharts draws the placeholders.
     */
    private void initView(View view) {
        if (view == null) {
            Logger2.error(tag, "initView -> view is null");
            return;
        }

        // 应用使用时长统计部分
        usageStatView = view.findViewById(R.id.usage_stat_view);
        // 应用使用排名部分
        usageRankView = view.findViewById(R.id.usage_rank_view);
        // 手机解锁时长统计部分
        unlockStatView = view.findViewById(R.id.unlock_stat_view);

        usageChart = view.findViewById(R.id.usage_stat_bar_chart);
        unlockChart = view.findViewById(R.id.unlock_stat_bar_chart);

        // The last argument is the mode offset read back by getOffset in updateBarChart: 0 keeps
        // the duration axis for usage time, and 2 switches to the count axis for unlocks.
        usageChartHelper =
                new BarChartGenerator(context, usageChart, false, 0);
        unlockChartHelper =
                new BarChartGenerator(context, unlockChart, false, 2);

        // 应用使用排名入口已隐藏
        usageRankView.setVisibility(View.GONE);
        view.findViewById(R.id.divider1).setVisibility(View.GONE);

        initTitles();

        updateCharts();

        Logger2.debug(tag, "initView -> init fragment finished");
    }

    /**
     * Sets the x labels by isWeek and derives the y-axis maximum and labels from the largest y
     * value. Offset 2 overrides both with count-based values. Offsets 0, 1 and any other value
     * keep the hour-based maximum and duration labels, and differ only in the log line.
     */
    private void updateBarChart(BarChartGenerator barChartHelper, ArrayList<Integer> xValues,
            ArrayList<Integer> yValues) {
        if (barChartHelper == null || xValues == null || yValues == null) {
            Logger2.error(tag, "updateBarChart -> get null params");
            return;
        }

        ArrayList<String> labels;
        ArrayList<String> timeAxisXLabels = BarChartUtils.getTimeAxisLabels(context);
        if (isWeek) {
            labels = BarChartUtils.getDateLabels(context);
        } else {
            labels = timeAxisXLabels;
        }
        barChartHelper.setXAxisValues(labels);

        ArrayList<String> yValuesString;
        // yValues must not be empty, because Collections.max throws NoSuchElementException on an
        // empty list.
        int maxYValue = Collections.max(yValues);

        yValuesString = BarChartUtils.getDurationLabels(context, maxYValue);
        int maxYAxisValue = BarChartUtils.getHourAxisMax(maxYValue);

        // 0: usage stat, 1: usage rank, 2: unlock stat
        switch (barChartHelper.getOffset()) {
            case 0:
                Logger2.info(tag, "updateBarChart -> init bar chart in usage stat mode");
                break;
            case 2:
                maxYAxisValue = BarChartUtils.roundUpToMultipleOf20(maxYValue);
                yValuesString = BarChartUtils.getTimesLabels(context, maxYValue);
                Logger2.info(tag, "updateBarChart -> init bar chart in unlock stat mode");
                break;
            case 1:
                Logger2.info(tag, "updateBarChart -> init bar chart in usage rank mode");
                break;
            default:
                Logger2.warn(tag, "updateBarChart -> get illegal mode, init bar chart in default mode");
                break;
        }

        barChartHelper.setYAxisValues(yValuesString);
        barChartHelper.setYMax(maxYAxisValue);

        // 颜色填参考resources
        int gridLineColor = context.getColor(R.color.linechart_grid);
        int barColor = context.getColor(R.color.bar_chart_color);
        // Passes the colors resolved above with an empty dataset label. refresh must follow so the
        // chart redraws with the new axis settings and data.
        barChartHelper.setData(xValues, yValues, gridLineColor, barColor, "");

        Logger2.info(tag, "updateBarChart -> show bar chart");

        barChartHelper.refresh();
    }

    /**
     * Each text view is written only if initTitles found it. The average text combines unlockTimes
     * with isWeek and also needs a context.
     */
    private void updateTextViews(long useTime, long unlockTimes) {
        Logger2.debug(tag, "updateTextView -> isWeek:" + isWeek);

        if (usageTimeText != null) {
            Logger2.debug(tag, "updateTextView -> set mUseTimeText:" + useTime);
            usageTimeText.setText(buildUseTimeSpan(useTime));
        }

        if (unlockTimesText != null) {
            Logger2.debug(tag, "updateTextView -> set mUnlockTimesText:" + unlockTimes);
            unlockTimesText.setText(buildUnlockTimesSpan(unlockTimes));
        }

        if (averageTimeText != null && context != null) {
            averageTimeText.setText(TimeUtils.getAverageTimeText(context, unlockTimes, isWeek));
        }
    }

    /**
     * Each chart is updated only when its event is present; a null event leaves that chart
     * unchanged and counts as 0 in the texts. For example, a current limit with sum 5400 and a
     * null previous limit redraws only the usage chart, and the texts show 5400 and 0. Each
     * event's app-id list becomes the x values and its time-slot list the y values.
     */
    public void setData(TimeLimitStatEvent event) {
        if (event == null) {
            Logger2.warn(tag, "setData -> event null");
            return;
        }

        Logger2.info(tag, "setData -> set event");

        // UsageStatHelper.parseUsageStats keeps the usage-time chart as the current limit and the
        // unlock-count chart as the previous limit.
        TimeLimitEvent usageTimeBarChartEvent = event.getCurrentLimit();
        TimeLimitEvent unlockTimesBarChartEvent = event.getPreviousLimit();

        Logger2.debug(tag, "setData -> usageTimeBarChartEvent:" + usageTimeBarChartEvent);
        Logger2.debug(tag, "setData -> unlockTimesBarChartEvent:" + unlockTimesBarChartEvent);

        long usageTime = 0;
        long unlockTimes = 0;

        if (usageTimeBarChartEvent != null) {
            usageTime = usageTimeBarChartEvent.getSum();
            updateBarChart(usageChartHelper, usageTimeBarChartEvent.getAppIds(),
                    usageTimeBarChartEvent.getTimeSlots());
        }

        if (unlockTimesBarChartEvent != null) {
            unlockTimes = unlockTimesBarChartEvent.getSum();
            updateBarChart(unlockChartHelper, unlockTimesBarChartEvent.getAppIds(),
                    unlockTimesBarChartEvent.getTimeSlots());
        }

        updateTextViews(usageTime, unlockTimes);
    }

    /**
     * Only stores the flag; charts already drawn keep their bar count and labels until the next
     * updateBarChart call.
     */
    public void setWeek(boolean week) {
        isWeek = week;
    }
}
