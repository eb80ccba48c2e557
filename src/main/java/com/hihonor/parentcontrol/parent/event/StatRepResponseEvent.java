/*
 * Event carrying a stat value and a count.
 */
package com.hihonor.parentcontrol.parent.event;

public class StatRepResponseEvent extends BaseEvent {
    private int count;
    private int stat;

    public StatRepResponseEvent(int stat, int count) {
        this.stat = stat;
        this.count = count;
    }

    public int getStat() {
        return this.stat;
    }

    public int getCount() {
        return this.count;
    }

    public String toString() {
        // Prints the stat value only and leaves out the count.
        return "StatRepResponseEvent[stat:" + this.stat + "]";
    }
}
