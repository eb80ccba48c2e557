/*
 * Time-limit settings event holding an enabled flag, an allowed time, a running sum, app ids and
 * time slots; the slots are also available as JSON text.
 */
package com.hihonor.parentcontrol.parent.event;

import com.hihonor.parentcontrol.parent.json.GsonUtil;

import java.util.ArrayList;

public class TimeLimitEvent extends BaseEvent {
    private ArrayList<Integer> appIds;
    /**
     * Starts at -1 unless setAllowTime is called.
     */
    private long allowTime = -1;
    /**
     * Set only by the boolean constructor; the no-argument constructor leaves it false.
     */
    private boolean enabled;
    private long sum;
    private ArrayList<Integer> timeSlots;

    public TimeLimitEvent() {
    }

    public long getAllowTime() {
        return this.allowTime;
    }

    public long getSum() {
        return this.sum;
    }

    public String getTimeSlotsText() {
        // Serializes the slot list through GsonUtil on every call instead of caching the text.
        return GsonUtil.toJson(this.timeSlots);
    }

    public ArrayList<Integer> getAppIds() {
        return this.appIds;
    }

    public ArrayList<Integer> getTimeSlots() {
        return this.timeSlots;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAllowTime(long allowTime) {
        this.allowTime = allowTime;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public void setAppIds(ArrayList<Integer> appIds) {
        this.appIds = appIds;
    }

    public void setTimeSlots(ArrayList<Integer> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public String toString() {
        // Prints only sum and allowTime, e.g. "sum:30, allowTime:-1" when allowTime was never set.
        return "sum:" + this.sum + ", allowTime:" + this.allowTime;
    }

    public TimeLimitEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
