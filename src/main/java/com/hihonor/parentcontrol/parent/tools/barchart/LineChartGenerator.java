/*
 * Draws a filled single-series line chart over a list of date labels and shows a floating
 * LineChartTextView with the duration for a tapped point or for today. Callers pass per-date
 * durations through setYAxis, dates and values through showLineChart, and then call setAxisRange,
 * which redraws and places today's bubble. That order matters because the bubble reads
 * durationByDate and todayValue. A tap is turned into pixel coordinates, and the bubble is
 * anchored left, right or centred depending on whether the point is the first index, the middle
 * index or another one.
 */
package com.hihonor.parentcontrol.parent.tools.barchart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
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

    private static final float CIRCLE_RADIUS = 3f;

    /**
     * Fill alpha on the 0 to 255 scale.
     */
    private static final float FILL_VALUE = 85f;

    private LineChart lineChart;

    private YAxis leftAxis;

    private YAxis rightAxis;

    private XAxis xAxis;

    private Context context;

    /**
     * Keyed by the date label strings plus the localized today string; set by setYAxis and read
     * whenever a bubble is shown.
     */
    private HashMap<String, Long> durationByDate;

    private int firstIndex = 0;

    /**
     * Index 6 is the last of seven daily points; a tap there anchors the bubble by its right edge.
     */
    private int middleIndex = 6;

    /**
     * Index whose value showLineChart saves for the bubble that setAxisRange shows.
     */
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
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        // The legend is disabled, so the other legend settings only take effect if it is enabled
        // again.
        legend.setEnabled(false);
        legend.setTextSize(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);
        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMinimum(0);
        xAxis.setDrawGridLines(false);
    }

    private void styleDataSet(Context context, LineDataSet dataSet, int color, boolean filled, List<String> dateList) {
        dataSet.setColor(context.getColor(color));
        dataSet.setCircleColor(context.getColor(color));
        dataSet.setLineWidth(2f);
        dataSet.setCircleRadius(CIRCLE_RADIUS);
        dataSet.setDrawCircles(true);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(filled);
        dataSet.setFillAlpha((int) FILL_VALUE);
        dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.linechart_fill));
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15f);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        // Dragging and scaling are off so the X range from setAxisRange stays fixed; touch stays
        // on so taps select entries.
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                if (entry == null || highlight == null) {
                    Logger2.warn(TAG, "onValueSelected-> get null parameters.");
                    return;
                }
                // Entry X values are the list indices from showLineChart, so the index also
                // selects the date string.
                int index = (int) entry.getX();
                float valueY = entry.getY();
                MPPointD point = lineChart
                        .getPixelForValues(index, valueY, YAxis.AxisDependency.LEFT);
                float pointX = (float) point.x;
                // Adding getTop shifts Y from chart-local pixels into the parent's coordinates,
                // where the text view is laid out.
                float pointY = (float) point.y + lineChart.getTop();
                int width = lineChart.getWidth();
                // dateList is the list passed to showLineChart, captured by this listener.
                String date = dateList.get(index);
                ReporterUtils.reportKeyValue(800001147, "date", date);
                // The first point anchors left (type 1), the middle index anchors right (type 3),
                // and all others are centred (type 2). These match the cases in
                // LineChartTextView.onMeasure.
                if (index == firstIndex) {
                    showFirstLabel(width, pointX, pointY, date);
                } else if (index == middleIndex) {
                    showRightLabel(width, pointX, pointY, date);
                } else {
                    showMiddleLabel(width, pointX, pointY, date);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void showTodayLabel() {
        // Uses today's value saved by showLineChart; if the dates never reached todayIndex it
        // stays 0 and the bubble sits on the baseline.
        float pointY = todayValue;
        int pointX = todayIndex;

        MPPointD point = lineChart
                .getPixelForValues(pointX, pointY, YAxis.AxisDependency.LEFT);

        float valuePointX = (float) point.x;
        float valuePointY = (float) point.y + lineChart.getTop();
        int width = lineChart.getWidth();
        // Today's duration is looked up under the localized today string, so durationByDate must
        // contain that key.
        showRightLabel(width, valuePointX, valuePointY, context.getResources().getString(R.string.today));
    }

    private void showFirstLabel(int width, float valuePointX, float valuePointY, String date) {
        // Each show method sets the text, the position and a matching background drawable;
        // setPoint also makes the view visible and requests a layout.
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
        // This also shows today's bubble, so setYAxis and showLineChart must have run first.
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(count, false);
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
        if (context == null || duration == null) {
            Logger2.warn(TAG, "setYAxis-> get null parameters.");
            return;
        }
        // Kept by reference and read later for the bubble texts.
        durationByDate = duration;
        leftAxis.setLabelCount(count, false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        // Leaves 15 percent of the range empty above the highest value.
        leftAxis.setSpaceTop(15f);
        // Colour 0 is fully transparent, which hides the axis line.
        leftAxis.setAxisLineColor(0);

        rightAxis.setAxisLineColor(0);
        rightAxis.setEnabled(true);
        rightAxis.setGridColor(context.getColor(R.color.linechart_grid));
        rightAxis.setLabelCount(count, false);
        rightAxis.setDrawLabels(true);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(this.context.getColor(R.color.switch_preference_summary_enable));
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
        xAxis.setValueFormatter(new DateAxisFormatter(dates));
        int count = dates.size();
        // Each date becomes an entry at X = i, so values must hold at least as many items as
        // dates. todayValue is only updated when the list reaches index 6.
        for (int i = 0; i < count; i++) {
            if (i == todayIndex) {
                todayValue = values.get(i);
            }
            yValues.add(new Entry(i, values.get(i)));
        }
        LineDataSet dataSet = new LineDataSet(yValues, null);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCircleRadius(CIRCLE_RADIUS);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawHighlightIndicators(false);
        // styleDataSet runs after the settings above, so wherever both set the same property its
        // value is the one used. It also installs the tap listener.
        styleDataSet(context, dataSet, lineColor, true, dates);

        List<ILineDataSet> dataSets = new ArrayList<>(0);
        dataSets.add(dataSet);

        LineData data = new LineData(dataSets);
        // One label per date.
        xAxis.setLabelCount(dates.size());
        xAxis.setTextColor(this.context.getColor(R.color.switch_preference_summary_enable));
        lineChart.setData(data);
    }

    /**
     * 日期辅助类
     */
    private static class DateAxisFormatter extends ValueFormatter {
        private List<String> labels;

        DateAxisFormatter(List<String> dates) {
            labels = dates;
        }

        @Override
        public String getFormattedValue(float value) {
            try {
                if (labels == null) {
                    return "";
                }
                // Only values inside [0, size - 1] get a label; for example, 2.7 truncates to
                // index 2.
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
