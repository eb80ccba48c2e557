/*
 * Event wrapping a single integer value set at construction.
 */
package com.hihonor.parentcontrol.parent.event;

public class StatusEvent extends BaseEvent {
    private int value;

    public StatusEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
