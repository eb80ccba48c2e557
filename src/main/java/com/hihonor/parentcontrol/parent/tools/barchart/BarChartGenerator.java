/*
 * Configures an MPAndroidChart BarChart with fixed styling, then draws one coloured bar series
 * with custom labels on the bottom X axis and the right Y axis. Callers pass values through
 * setData, label lists through setXAxisValues and setYAxisValues, and the Y ceiling through
 * setYMax. These calls only store state in fields. refresh later turns that state into axis
 * settings, bar entries and a redraw. refresh needs both label lists set first, each with at least
 * two entries, because each axis divides its maximum by the label count minus one to get the label
 * spacing.
 */
package com.hihonor.parentcontrol.parent.tools.barchart;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生成柱状图的工具类
 */
public class BarChartGenerator {
    private static final String TAG = "BarChartGenerator";

    private static final float BAR_WIDTH = 0.5f;

    /**
     * Zero, used as the first entry index, the axes' minimum and the max visible value count. With
     * a visible value count of zero, the library draws no value text over the bars.
     */
    private static final int CHART_BAR_VALUE_SIZE = 0;

    private static final int MAX_DAY_BAR_NUM = 25;

    private static final int WEEK_DAY_BAR_NUM = 7;

    private int axisStep;

    private int xLabelCount;

    private int yLabelCount;

    private int offset;

    private int barColor;

    private List<String> xLabels;

    private List<String> yLabels;

    private List<Integer> xValues;

    private List<Integer> yValues;

    private YAxis leftAxis;

    private YAxis rightAxis;

    private XAxis xAxis;

    private BarChart chart;

    /**
     * When true the Y axis gets three labels and its text is hidden; otherwise it gets five labels
     * with text.
     */
    private boolean compact;

    private Context context;

    private String label;

    /**
     * Largest X value from setData, used as the X axis span when computing label spacing.
     */
    private int xMax;

    /**
     * Y axis ceiling; it stays 0 until setYMax is called.
     */
    private int yMax;

    public BarChartGenerator(Context context, BarChart barChart, boolean compact) {
        this.compact = compact;
        chart = barChart;
        this.context = context;
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis = chart.getXAxis();
        // Styling that does not depend on data is applied once here, so refresh only has to set
        // the axes and data.
        initBarChart();
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param barChart 界面控件
     * @param compact 是否为窄布局
     * @param offset 偏移值
     */
    public BarChartGenerator(Context context, BarChart barChart, boolean compact, int offset) {
        this(context, barChart, compact);
        // Nothing in this class reads the offset except getOffset; the three-argument constructor
        // leaves it at 0.
        this.offset = offset;
    }

    /**
     * 初始化柱状图数据
     *
     * @param xValues X轴显示值列表
     * @param yValues Y轴显示值列表
     * @param label 柱状图数据标签
     * @param barColor 柱形图颜色
     */
    private void initBarData(List<Integer> xValues, List<Integer> yValues, String label, int barColor) {
        if (xValues == null || xValues.isEmpty()) {
            Logger2.error(TAG, "get empty xAxisValues");
            return;
        }

        if (yValues == null || yValues.isEmpty()) {
            Logger2.error(TAG, "get empty yAxisValues");
            return;
        }

        int xSize = xValues.size();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // Pairs xValues[i] with yValues[i], whose lengths setData has already made equal. Because
        // i starts at zero, add(i, ...) appends in order.
        for (int i = CHART_BAR_VALUE_SIZE; i < xSize; i++) {
            float xValue = xValues.get(i);
            float yValue = yValues.get(i);
            yVals.add(i, new BarEntry(xValue, yValue));
        }

        BarDataSet barDataSet = new BarDataSet(yVals, label);
        barDataSet.setColor(barColor);
        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(BAR_WIDTH);
        Logger2.debug(TAG, "initBarData -> set data:" + barData);
        chart.setData(barData);
        // Applied again after new data is set, so value text stays hidden for it.
        chart.setMaxVisibleValueCount(CHART_BAR_VALUE_SIZE);
    }

    private void initBarChart() {
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(true);
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setMaxVisibleValueCount(CHART_BAR_VALUE_SIZE);

        chart.getLegend().setEnabled(false);
    }

    /**
     * 初始化X坐标
     *
     * @param xAxisLabels X轴显示标签
     * @param labelCount 显示个数
     * @param xAxisMax  X轴最大值
     */
    private void initXAxis(List<String> xAxisLabels, int labelCount, int xAxisMax) {
        if (context == null) {
            Logger2.error(TAG, "initXAxisBottom -> get null context");
            return;
        }
        // Label spacing in X units: with xAxisMax 24 and five time labels, unit is 24 / 4 = 6, so
        // labels appear at 0, 6, 12, 18 and 24.
        int unit = xAxisMax / (xAxisLabels.size() - 1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // false lets the library place ticks freely; the formatter blanks any tick that is not a
        // multiple of unit.
        xAxis.setLabelCount(labelCount, false);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(9f);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new XAxisLabelFormatter(xAxisLabels, unit));
        xAxis.setTextColor(context.getColor(R.color.switch_preference_summary_enable));
    }

    /**
     * 初始化y轴坐标
     *
     * @param yAxisLabels Y轴显示标签
     * @param labelCount 显示个数
     * @param yAxisMax Y轴最大值
     * @param hasLabel 是否显示标签
     * @param axisStep 每间隔值
     */
    private void initYAxis(List<String> yAxisLabels, int labelCount, int yAxisMax, boolean hasLabel, int axisStep) {
        if (context == null) {
            Logger2.error(TAG, "initYAxis -> get null context");
            return;
        }
        // The left axis only fixes the value range for the bars and draws nothing; the right axis
        // carries the visible labels and grid lines.
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(CHART_BAR_VALUE_SIZE);
        leftAxis.setAxisMaximum(yAxisMax);

        rightAxis.setAxisMinimum(CHART_BAR_VALUE_SIZE);
        rightAxis.setAxisMaximum(yAxisMax);
        rightAxis.setXOffset(CHART_BAR_VALUE_SIZE);
        // Forcing the count spaces the labels exactly evenly from 0 to yAxisMax.
        rightAxis.setLabelCount(labelCount, true);
        rightAxis.setGranularity(1f);
        rightAxis.setTextSize(9f);
        rightAxis.setDrawLabels(hasLabel);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(axisStep);
        // With the two labels from BarChartUtils ("0" and the maximum), unit equals yAxisMax, so
        // the second label sits on the top line.
        int unit = yAxisMax / (yAxisLabels.size() - 1);

        rightAxis.setValueFormatter(new XAxisLabelFormatter(yAxisLabels, unit));
        rightAxis.setTextColor(context.getColor(R.color.switch_preference_summary_enable));
    }

    public int getOffset() {
        return offset;
    }

    /**
     * 设置x轴和y轴的值
     *
     * @param xAxisValues X轴显示值列表
     * @param yAxisValues Y轴显示值列表
     * @param axisStep 每间隔值
     * @param labelColor 颜色值
     * @param barLabel 柱状图数据标签
     */
    public void setData(List<Integer> xAxisValues, List<Integer> yAxisValues, int axisStep, int labelColor,
            String barLabel) {
        if (xAxisValues == null || xAxisValues.isEmpty()) {
            Logger2.error(TAG, "setData -> xAxisValues is invalid");
            return;
        }

        if (yAxisValues == null || yAxisValues.isEmpty()) {
            Logger2.error(TAG, "setData -> yAxisValues is invalid");
            return;
        }
        int xNum = xAxisValues.size();
        int yNum = yAxisValues.size();

        // A Y list one shorter than the X list is padded with a trailing zero, e.g. 25 hourly X
        // points with 24 values. This adds to the caller's list, so that list must be modifiable.
        if (xNum == yNum + 1) {
            Logger2.debug(TAG, "setData -> yValues add zero");
            yAxisValues.add(0);
            yNum = yAxisValues.size();
        }

        // Any other mismatch leaves every field from an earlier setData unchanged, so refresh
        // would draw the old state.
        if (xNum != yNum) {
            Logger2.error(TAG, "setData -> length illegal, xLength=" + xNum + ", yLength" + yNum);
            return;
        }
        // Collections.max needs a non-empty list, which the check above guarantees.
        xMax = (int) Collections.max(xAxisValues).floatValue();

        label = barLabel;
        xValues = xAxisValues;
        yValues = yAxisValues;
        this.axisStep = axisStep;
        barColor = labelColor;
        // More than 25 points (MAX_DAY_BAR_NUM) gives 7 X labels, otherwise 25; seven weekly
        // points still get a count of 25.
        xLabelCount = xNum > MAX_DAY_BAR_NUM ? WEEK_DAY_BAR_NUM : MAX_DAY_BAR_NUM;
        yLabelCount = compact ? 3 : 5;
    }

    /**
     * 设置x轴显示的label
     *
     * @param axisValues X轴显示标签
     */
    public void setXAxisValues(List<String> axisValues) {
        xLabels = axisValues;
    }

    /**
     * 设置y轴显示的label
     *
     * @param axisValues Y轴显示标签
     */
    public void setYAxisValues(List<String> axisValues) {
        yLabels = axisValues;
    }

    /**
     * 设置y轴最大值
     *
     * @param max Y轴最大值
     */
    public void setYMax(int max) {
        yMax = max;
    }

    /**
     * 刷新图形
     */
    public void refresh() {
        // Reads the state stored by setData, setXAxisValues, setYAxisValues and setYMax;
        // invalidate then redraws with the new axes and data.
        initXAxis(xLabels, xLabelCount, xMax);
        initYAxis(yLabels, yLabelCount, yMax, !compact, axisStep);
        initBarData(xValues, yValues, label, barColor);
        chart.invalidate();
    }

    /**
     * 坐标轴标签格式化类
     */
    private static class XAxisLabelFormatter extends ValueFormatter {
        private List<String> labels;

        private int unit;

        XAxisLabelFormatter(List<String> labelStrings, int labelUnit) {
            labels = labelStrings;
            unit = labelUnit;
        }

        @Override
        public String getFormattedValue(float value) {
            try {
                int index = (int) value;
                // Only whole multiples of unit get a label: with unit 6, value 12 maps to
                // labels[2] and 13 maps to an empty string. The value is truncated first, so 12.9
                // also maps to labels[2].
                if (0 == index % unit && labels != null && labels.size() > (index / unit)) {
                    return labels.get(index / unit);
                }
            } catch (ArithmeticException e) {
                Logger2.error(TAG, "mUnit is zero");
            } catch (IndexOutOfBoundsException e) {
                Logger2.error(TAG, "get IndexOutOfBoundsException");
            }
            return "";
        }
    }
}
