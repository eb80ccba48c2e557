/*
 * Event pairing a name with a boolean flag, both fixed at construction.
 */
package com.hihonor.parentcontrol.parent.event;

public class ValueEvent extends BaseEvent {
    private boolean enabled;
    private String name;

    public ValueEvent(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
