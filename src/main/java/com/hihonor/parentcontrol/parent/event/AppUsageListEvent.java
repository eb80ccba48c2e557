/*
 * Event carrying a list of per-app usage entries and a total usage time, which defaults to 0.
 */
package com.hihonor.parentcontrol.parent.event;

import com.hihonor.parentcontrol.parent.data.AppUsageInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUsageListEvent extends BaseEvent {
    private List<AppUsageInfo> appList = new ArrayList<>();
    private long usageTime = 0;

    public List<AppUsageInfo> getAppList() {
        return this.appList;
    }

    public long getUsageTime() {
        return this.usageTime;
    }

    /**
     * Stores the given list reference as it is, so the list can also be set to null.
     */
    public void setAppList(List<AppUsageInfo> list) {
        this.appList = list;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppListEvent{appList size=");
        List<AppUsageInfo> list = this.appList;
        // Prints "null" for a null list instead of failing; a three-item list yields
        // "AppListEvent{appList size=3}".
        sb.append(list == null ? "null" : Integer.valueOf(list.size()));
        sb.append('}');
        return sb.toString();
    }
}
