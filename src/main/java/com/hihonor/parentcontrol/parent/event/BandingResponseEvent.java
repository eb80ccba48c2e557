/*
 * Event carrying a reply to a binding request: request and device identifiers, the agree value and
 * description as strings, and a token.
 */
package com.hihonor.parentcontrol.parent.event;

public class BandingResponseEvent extends BaseEvent {
    private String agree;
    private String description;
    private String deviceId;
    private String deviceName;
    private String requestId;
    private String token;

    public BandingResponseEvent(String requestId, String deviceName, String deviceId, String agree,
            String description, long timeStamp, String token) {
        this.requestId = requestId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.agree = agree;
        this.description = description;
        this.token = token;
        // The timestamp is not kept in a field of this class; it goes to the inherited BaseEvent
        // value and is read back through getTimeStamp.
        setTimeStamp(timeStamp);
    }

    public String getDescription() {
        return this.description;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getAgree() {
        return this.agree;
    }

    public String getToken() {
        return this.token;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String toString() {
        // Prints only the agree value, so the token and device identifiers stay out of any output
        // built from toString.
        return "BandingResponseEvent{mIsAgree='" + this.agree + '\'' + '}';
    }
}
