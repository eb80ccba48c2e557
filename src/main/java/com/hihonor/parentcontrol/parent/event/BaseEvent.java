/*
 * Common base for the event types, holding a settable timestamp that is 0 until it is set.
 */
package com.hihonor.parentcontrol.parent.event;

public class BaseEvent {
    private long timeStamp;

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toString() {
        return "BaseEvent{timeStamp=" + this.timeStamp + '}';
    }
}
