/* Stand-in for the push SDK class DataMessage (not served by any registry): a push message's content. */
package com.hihonor.push.sdk.bean;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
