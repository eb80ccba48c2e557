/*
 * Event pairing the current and previous time-limit settings with a status code.
 */
package com.hihonor.parentcontrol.parent.event;

public class TimeLimitStatEvent extends BaseEvent {
    private TimeLimitEvent currentLimit;
    private TimeLimitEvent previousLimit;
    /**
     * Stays -1 until setStatus is called.
     */
    private int status = -1;

    public int getStatus() {
        return this.status;
    }

    public TimeLimitEvent getCurrentLimit() {
        return this.currentLimit;
    }

    public TimeLimitEvent getPreviousLimit() {
        return this.previousLimit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurrentLimit(TimeLimitEvent timeLimitEvent) {
        this.currentLimit = timeLimitEvent;
    }

    public void setPreviousLimit(TimeLimitEvent timeLimitEvent) {
        this.previousLimit = timeLimitEvent;
    }

    public String toString() {
        // Delegates to BaseEvent, so the output shows only the timestamp and not the limits or the
        // status.
        return super.toString();
    }
}
