/*
 * Event holding a package name and a list of usage times; toString reports only the package name.
 */
package com.hihonor.parentcontrol.parent.event;

import java.util.ArrayList;
import java.util.List;

public class AppUsageDetailEvent extends BaseEvent {
    private String packageName;
    private List<Long> usageTimeList = new ArrayList<>();

    public String toString() {
        return "AppUsageDetailEvent: pkgName=" + this.packageName;
    }
}
