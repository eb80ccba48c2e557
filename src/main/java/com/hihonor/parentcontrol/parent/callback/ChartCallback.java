package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;

/**
 * Receives an error code, or time-limit plus app-usage data.
 */
public interface ChartCallback {
    void onError(int errorCode);

    void onChartData(TimeLimitEvent timeLimitEvent, AppUsageListEvent appUsageListEvent);
}
