/*
 * Shows one app's usage detail: a progress bar, today's time and seven-day time rows, and a line
 * chart of daily usage. showLoading reads the app from the launching intent's "info" extra and
 * also inflates the views. onResume then asks the presenter for data by package name. refreshData
 * draws the chart first, because refreshLineChart returns the week total that refreshItems prints.
 * refreshData is reached only from onCreate, and only if showLoading has already filled
 * appUsageInfo by then.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.event.AppUsageDetailEvent;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.presenter.AppUsageDetailPresenter;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.parentcontrol.parent.tools.barchart.LineChartGenerator;
import com.hihonor.parentcontrol.parent.tools.barchart.LineChartTextView;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.view.DeviceDetailView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 应用使用详情Activity
 *
 */
public class AppUsageDetailActivity extends BaseMapActivity implements DeviceDetailView {
    private static final String TAG = "AppUsageDetailActivity";

    /**
     * Filled only by initIntent; appName feeds the action bar title and pkgName the presenter
     * request, and both stay null when the extra is missing or is of another type.
     */
    private AppUsageInfo appUsageInfo;
    private String pkgName;
    private String appName;

    private View todayUseView;
    private View weekUseView;
    private HwProgressBar progressBar;
    private LineChart lineChart;
    private LineChartTextView lineChartTextView;
    private AppUsageDetailPresenter presenter;

    @Override
    protected ScanCallback createPauseResumeListener() {
        presenter = new AppUsageDetailPresenter(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReporterUtils.reportCode(800001146);
        // appUsageInfo is set only by initIntent, which showLoading calls, so this refresh happens
        // only if showLoading ran inside super.onCreate; the views it fills are found there as
        // well.
        if (appUsageInfo != null) {
            refreshData(appUsageInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests data on every resume using pkgName, which is null if the intent carried no
        // AppUsageInfo.
        loadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001148);
    }

    @Override
    public void showControl(AppUsageDetailEvent event) {
        if (event == null) {
            Logger2.error(TAG, "setData -> get null data");
        }
    }

    @Override
    public void showLoading() {
        // The intent is read before inflating so that appName and pkgName are ready for setTitle
        // and loadData.
        initIntent();

        setContentView(R.layout.activity_app_usage_detail);
        progressBar = (HwProgressBar) findViewById(R.id.progress_time);
        lineChart = (LineChart) findViewById(R.id.app_week_line_chart);
        lineChartTextView = (LineChartTextView) findViewById(R.id.line_chart_data_text_view);
        todayUseView = findViewById(R.id.app_day_use_view);
        weekUseView = findViewById(R.id.app_week_use_view);
    }

    @Override
    public void setTheme(int resId) {
        int currThemeID = VersionCompat.getFlagThree();
        if (currThemeID != VersionCompat.sdkVersionCode) {
            super.setTheme(currThemeID);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBar actionBar = getActionBar();
        // The app name overrides the title passed in; the given title is kept only when there is
        // no action bar or appName is empty.
        if (actionBar != null && !TextUtils.isEmpty(appName)) {
            actionBar.setTitle(appName);
        }
    }

    private String formatUseTime(long showTime) {
        // Zero or negative durations show the no-use text; positive values are formatted by
        // TimeUtils.formatElapsedTime.
        if (showTime <= 0) {
            return getString(R.string.no_use);
        }
        return TimeUtils.formatElapsedTime(this, showTime);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Parcelable object = intent.getParcelableExtra("info");
        if (object == null) {
            Logger2.warn(TAG, "initIntent, object is null");
            return;
        }
        // A Parcelable of any other type is ignored without a log entry, leaving all three fields
        // null.
        if (object instanceof AppUsageInfo) {
            appUsageInfo = (AppUsageInfo) object;
            appName = appUsageInfo.getAppName();
            pkgName = appUsageInfo.getPackageName();
        }
    }

    private void loadData() {
        presenter.loadData(pkgName);
    }

    private void refreshData(AppUsageInfo info) {
        Logger2.debug(TAG, "refreshData -> start refresh app name:" + info.getAppName());
        // info must be non-null, since its name is logged before any check; the chart is drawn
        // first because it also yields the seven-day total.
        long weekTime = refreshLineChart(info.getDescription());
        refreshItems(info, weekTime);
    }

    private void refreshItems(AppUsageInfo info, long weekTime) {
        if (info == null) {
            Logger2.error(TAG, "refreshItems -> get null info");
            return;
        }
        // getPriority drives the bar, getLastUsedTime is shown as today's time, and weekTime,
        // summed from the chart data, is shown as the seven-day time; each text view is looked up
        // inside its row and skipped if absent.
        if (progressBar != null) {
            progressBar.setProgress(info.getPriority());
        }
        HwTextView todayTitle = null;
        HwTextView todayText = null;
        HwTextView weekTitle = null;
        HwTextView weekText = null;
        if (todayUseView != null) {
            todayTitle = todayUseView.findViewById(R.id.title_left);
            todayText = todayUseView.findViewById(R.id.day_time_text);
        }
        if (weekUseView != null) {
            weekTitle = weekUseView.findViewById(R.id.title_left);
            weekText = weekUseView.findViewById(R.id.week_time_text);
        }
        if (todayTitle != null) {
            todayTitle.setText(getString(R.string.use_time_today));
        }
        if (todayText != null) {
            todayText.setText(formatUseTime(info.getLastUsedTime()));
        }
        if (weekTitle != null) {
            weekTitle.setText(getString(R.string.use_time_last_week));
        }
        if (weekText != null) {
            weekText.setText(formatUseTime(weekTime));
        }
    }

    /**
     * 设置 line chart趋势图
     *
     * @param timeString 每天使用时长（毫秒）的JSON列表
     * @return 一周总使用时长
     */
    private long refreshLineChart(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            Logger2.error(TAG, "refreshLineChart -> get illegal time string");
            return 0;
        }

        List<Double> times = GsonUtil.fromJsonList(timeString,
                Double.class);
        List<String> dateList = BarChartUtils.getDateLabels(this);
        // The list must hold exactly one value per date label; a null parse or a count mismatch
        // draws no chart and reports 0 for the week.
        if (times == null || times.size() != dateList.size()) {
            Logger2.error(TAG, "refreshLineChart -> get illegal time list");
            return 0;
        }
        LineChartGenerator generator = new LineChartGenerator(this, lineChart, lineChartTextView);

        // The week's maximum picks one unit in convertValue for the whole chart, so every point
        // shares the same scale.
        Double max = Collections.max(times);
        List<Float> timeList = new ArrayList<>();
        HashMap<String, Long> timingMap = new HashMap<>();
        long weekTime = 0;
        int descriptionSize = dateList.size();
        for (int position = 0; position < descriptionSize; ++position) {
            // Each day's value is truncated to a long before summing, so 1500.7 and 2000.9 add up
            // to 3500.
            weekTime = weekTime + times.get(position).longValue();
            Float time = times.get(position).floatValue();
            // The map keeps each day's unscaled value, narrowed through float, keyed by date
            // label; setYAxis receives it alongside the scaled points.
            timingMap.put(dateList.get(position), time.longValue());
            timeList.add(convertValue(time, max));
        }
        // The scaled points are drawn with their labels, then setYAxis gets a fixed 6 and the axis
        // range is set from 6.0 to 0.0 over the label count.
        generator.showLineChart(this, dateList, timeList, R.color.linechart_fill_end);
        generator.setYAxis(this, 6, timingMap);
        generator.setAxisRange(6.0F, 0.0F, dateList.size());
        return weekTime;
    }

    /**
     * With max 7,200,000 (two hours), 3,600,000 becomes 1.0; with max 1,800,000, 600,000 becomes
     * 10.0; with max 30,000, any positive value becomes 1. Non-positive values become 0, and a
     * null or non-positive max returns the value unchanged.
     */
    private Float convertValue(float value, Double max) {
        if (max == null || max <= 0) {
            return value;
        }
        if (value <= 0) {
            return 0f;
        }

        // 按最大值选择单位：不足一分钟按1，不足一小时按分钟，否则按小时
        if (max < 60000.0) {
            return 1f;
        } else if (max < 3600000.0) {
            return value / 60000.0F;
        } else {
            return value / 3600000.0F;
        }
    }
}
