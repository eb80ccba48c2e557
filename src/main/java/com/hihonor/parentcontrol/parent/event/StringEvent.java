/*
 * Event wrapping a single text string set at construction.
 */
package com.hihonor.parentcontrol.parent.event;

public class StringEvent extends BaseEvent {
    private String text;

    public StringEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
