/*
 * Event pairing a name with a string value and an integer size.
 */
package com.hihonor.parentcontrol.parent.event;

public class TaggedValueEvent extends BaseEvent {
    private String name;
    private int size = 0;
    private String value;

    /**
     * Leaves name and value null and size 0.
     */
    public TaggedValueEvent() {
    }

    public int getSize() {
        return this.size;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public TaggedValueEvent(String name, String value, int size) {
        this.name = name;
        this.value = value;
        this.size = size;
    }
}
