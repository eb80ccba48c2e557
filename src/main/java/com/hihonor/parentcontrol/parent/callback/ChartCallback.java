package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;

/**
 * Receives an int chart type, and time-limit plus app-usage data.
 */
public interface ChartCallback {
    void onChartType(int s);

    void onChartData(TimeLimitEvent timeLimitEvent, AppUsageListEvent appUsageListEvent);
}
