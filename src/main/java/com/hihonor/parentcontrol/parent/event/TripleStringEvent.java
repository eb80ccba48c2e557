/*
 * Event holding three strings: an id, a name and a type.
 */
package com.hihonor.parentcontrol.parent.event;

public class TripleStringEvent extends BaseEvent {
    private String id;
    private String name;
    private String type;

    /**
     * Leaves all three fields null.
     */
    public TripleStringEvent() {
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public TripleStringEvent(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
