/*
 * Event wrapping a content string, which toString prints in quotes.
 */
package com.hihonor.parentcontrol.parent.event;

public class TestEvent extends BaseEvent {
    private String mContent;

    public TestEvent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return this.mContent;
    }

    public String toString() {
        return "TestEvent{mContent='" + this.mContent + '\'' + '}';
    }
}
