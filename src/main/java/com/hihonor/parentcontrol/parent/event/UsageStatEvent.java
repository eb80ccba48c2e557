/*
 * Event pairing current and previous app usage lists with an integer type given at construction.
 */
package com.hihonor.parentcontrol.parent.event;

public class UsageStatEvent extends BaseEvent {
    /**
     * Both snapshots stay null until their setters are called.
     */
    private AppUsageListEvent currentStats;
    private AppUsageListEvent previousStats;
    private int type;

    public UsageStatEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public AppUsageListEvent getPreviousStats() {
        return this.previousStats;
    }

    public AppUsageListEvent getCurrentStats() {
        return this.currentStats;
    }

    public void setPreviousStats(AppUsageListEvent appUsageListEvent) {
        this.previousStats = appUsageListEvent;
    }

    public void setCurrentStats(AppUsageListEvent appUsageListEvent) {
        this.currentStats = appUsageListEvent;
    }
}
