/*
 * Event carrying the integer error code of a failed bind request; toString prints the code in
 * quotes.
 */
package com.hihonor.parentcontrol.parent.event;

public class BindRequestErrorEvent extends BaseEvent {
    private int errorCode;

    public BindRequestErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String toString() {
        return "BindRequestErrorEvent{mErrorCode='" + this.errorCode + '\'' + '}';
    }
}
