package com.hihonor.parentcontrol.parent.tools.barchart;

import android.content.Context;

import b.b.a.a.c.e_2;
import b.b.a.a.c.h;
import b.b.a.a.c.i;
import b.b.a.a.g.d_2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.j;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生成折线图的工具类
 */
public class LineChartGenerator {
    private static final String TAG = "LineChartGenerator";

    private static final float BOLD_LINE_WITH = 3f;

    private static final float FILL_VALUE = 85f;

    private LineChart lineChart;

    private i leftAxis;

    private i rightAxis;

    private h xAxis;

    private Context context;

    private HashMap<String, Long> durationByDate;

    /**
     * Indices assume a seven-point week with today last: point 0 gets a left-aligned label and
     * point 6 a right-aligned one.
     */
    private int firstIndex = 0;

    private int middleIndex = 6;

    private int todayIndex = 6;

    private float todayValue = 0f;

    // 浮动布局的文本框
    private LineChartTextView valueView;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param chart 界面控件
     * @param view 浮动文本框
     */
    public LineChartGenerator(Context context, LineChart chart, LineChartTextView view) {
        this.context = context;
        lineChart = chart;
        valueView = view;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        lineChart.setDescription(null);
        initChart();
    }

    private void initChart() {
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        e_2 mLegend = lineChart.getLegend();
        mLegend.J(e_2.c_2.LINE);
        mLegend.g(false);
        mLegend.i(11f);
        mLegend.M(e_2.f_2.BOTTOM);
        mLegend.K(e_2.d_2.LEFT);
        mLegend.L(e_2.e_3.HORIZONTAL);
        mLegend.H(false);
        xAxis.V(h.a_2.BOTTOM);
        xAxis.H(0);
        xAxis.L(1f);
        leftAxis.H(0);
        rightAxis.H(0);
        xAxis.J(false);
    }

    /**
     * Also sets chart-wide touch and scale flags, and replaces the selection listener on every
     * call.
     */
    private void styleDataSet(Context context, j dataSet, int color, boolean filled, List<String> dateList) {
        dataSet.m0(context.getColor(color));
        dataSet.F0(context.getColor(color));
        dataSet.D0(2f);
        dataSet.G0(BOLD_LINE_WITH);
        dataSet.H0(true);
        dataSet.q0(9f);
        dataSet.A0(filled);
        dataSet.B0((int) FILL_VALUE);
        dataSet.C0(context.getResources().getDrawable(R.drawable.linechart_fill));
        dataSet.o0(1f);
        dataSet.p0(15f);
        dataSet.I0(j.a_2.LINEAR);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(Entry entry, b.b.a.a.e.c_2 highlight) {
                if (entry == null || highlight == null) {
                    Logger2.warn(TAG, "onValueSelected-> get null parameters.");
                    return;
                }
                // Entries are created with x equal to their position, so x indexes dateList
                // directly.
                int index = (int) entry.i();
                float valueY = entry.c();
                b.b.a.a.j.c_2 point = lineChart
                        .C(index, valueY, i.a_2.LEFT);
                float pointX = (float) point.c;
                // Adding getTop() moves y from the chart's coordinates into its parent's, where
                // the floating label is laid out.
                float pointY = (float) point.d + lineChart.getTop();
                int width = lineChart.getWidth();
                String date = dateList.get(index);
                ReporterUtils.reportKeyValue(800001147, "date", date);
                // Edge points use left- or right-aligned labels so the label stays inside the
                // chart; LineChartTextView also clamps to the width.
                if (index == firstIndex) {
                    showFirstLabel(width, pointX, pointY, date);
                } else if (index == middleIndex) {
                    showRightLabel(width, pointX, pointY, date);
                } else {
                    showMiddleLabel(width, pointX, pointY, date);
                }
            }

            @Override
            public void b() {
            }
        });
    }

    /**
     * Uses todayValue from showLineChart, so that must run first. The text is the "today" string,
     * which durationByDate must hold as a key.
     */
    private void showTodayLabel() {
        float pointY = todayValue;
        int pointX = todayIndex;

        b.b.a.a.j.c_2 point = lineChart
                .C(pointX, pointY, i.a_2.LEFT);

        float valuePointX = (float) point.c;
        float valuePointY = (float) point.d + lineChart.getTop();
        int width = lineChart.getWidth();
        showRightLabel(width, valuePointX, valuePointY, context.getResources().getString(R.string.today));
    }

    private void showFirstLabel(int width, float valuePointX, float valuePointY, String date) {
        // Shows the duration stored under the date string; setYAxis must have supplied the map.
        valueView.setText(TimeUtils.formatElapsedTime(context, durationByDate.get(date)));
        valueView.setPoint(width, (int) valuePointX, (int) valuePointY, 1);
        valueView.setBackground(context.getResources()
                .getDrawable(R.drawable.application_statistics_screen_time_management_left));
    }

    private void showRightLabel(int width, float valuePointX, float valuePointY, String date) {
        valueView.setText(TimeUtils.formatElapsedTime(context, durationByDate.get(date)));
        valueView.setPoint(width, (int) valuePointX, (int) valuePointY, 3);
        valueView.setBackground(context.getResources()
                .getDrawable(R.drawable.application_statistics_screen_time_management_right));
    }

    private void showMiddleLabel(int width, float valuePointX, float valuePointY, String date) {
        valueView.setText(TimeUtils.formatElapsedTime(context, durationByDate.get(date)));
        valueView.setPoint(width, (int) valuePointX, (int) valuePointY, 2);
        valueView.setBackground(context.getResources()
                .getDrawable(R.drawable.application_statistics_screen_time_management_middle));
    }

    /**
     * 设置x坐标的值域
     *
     * @param max x轴最大值
     * @param min x轴最小值
     * @param count 显示的label个数
     */
    public void setAxisRange(float max, float min, int count) {
        // Also shows today's label, so showLineChart and setYAxis must be called first.
        xAxis.G(max);
        xAxis.H(min);
        xAxis.O(count, false);
        lineChart.invalidate();
        showTodayLabel();
    }

    /**
     * 设置y坐标的显示
     *
     * @param context 上下文
     * @param count 显示的label个数
     * @param duration 每天的应用使用时长
     */
    public void setYAxis(Context context, int count, HashMap<String, Long> duration) {
        // Null input leaves earlier durations and axis settings unchanged.
        if (context == null || duration == null) {
            Logger2.warn(TAG, "setYAxis-> get null parameters.");
            return;
        }
        // Kept by reference for the label lookups; its keys are the date labels passed to
        // showLineChart.
        durationByDate = duration;
        leftAxis.O(count, false);
        leftAxis.K(false);
        leftAxis.J(false);
        leftAxis.h0(15f);
        leftAxis.F(0);

        rightAxis.F(0);
        rightAxis.g(true);
        rightAxis.M(context.getColor(R.color.linechart_grid));
        rightAxis.O(count, false);
        rightAxis.K(true);
        rightAxis.h0(15f);
        rightAxis.h(this.context.getColor(R.color.switch_preference_summary_enable));
        lineChart.invalidate();
    }

    /**
     * 显示折线图
     *
     * @param context 上下文
     * @param dates 日期列表
     * @param values Y坐标显示的值
     * @param lineColor 颜色
     */
    public void showLineChart(Context context, List<String> dates, List<Float> values, int lineColor) {
        if (context == null || dates == null || values == null) {
            Logger2.warn(TAG, "showLineChart-> get null parameters.");
            return;
        }

        List<Entry> yValues = new ArrayList<>(0);
        com.hihonor.parentcontrol.parent.R(new DateAxisFormatter(dates));
        int count = dates.size();
        // values must be at least as long as dates. If dates has no index 6, todayValue keeps its
        // earlier value.
        for (int i = 0; i < count; i++) {
            if (i == todayIndex) {
                todayValue = values.get(i);
            }
            yValues.add(new Entry(i, values.get(i)));
        }
        j dataSet = new j(yValues, null);
        // styleDataSet runs afterwards, so wherever it sets the same option, its value wins.
        dataSet.I0(j.a_2.CUBIC_BEZIER);
        dataSet.G0(BOLD_LINE_WITH);
        dataSet.H0(false);
        dataSet.n0(false);
        dataSet.x0(false);
        styleDataSet(context, dataSet, lineColor, true, dates);

        List<b.b.a.a.f.b.e_2> dataSets = new ArrayList<>(0);
        dataSets.add(dataSet);

        com.github.mikephil.charting.data.i data = new com.github.mikephil.charting.data.i(dataSets);
        xAxis.N(dates.size());
        xAxis.h(this.context.getColor(R.color.switch_preference_summary_enable));
        lineChart.setData(data);
    }

    /**
     * 日期辅助类
     */
    private static class DateAxisFormatter extends b.b.a.a.d.e_2 {
        private List<String> labels;

        DateAxisFormatter(List<String> dates) {
            labels = dates;
        }

        /**
         * Values outside 0..size-1 give ""; fractions truncate, e.g. 2.7 gives labels[2].
         */
        @Override
        public String d(float value) {
            try {
                if (labels == null) {
                    return "";
                }
                if (value < 0 || value > labels.size() - 1) {
                    return "";
                }
                return labels.get((int) value);
            } catch (IndexOutOfBoundsException e) {
                Logger2.error(TAG, "get IndexOutOfBoundsException");
            }
            return "";
        }
    }
}
