package com.hihonor.parentcontrol.parent.event;

import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * Event carrying the user id of a successful bind.
 */
public class BindSuccessEvent extends BaseEvent {
    private String userId;

    public BindSuccessEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String toString() {
        // The user id passes through StringMasker.mask before it appears in the string.
        return "BindSuccessEvent{mUsrID='" + StringMasker.mask(this.userId) + '\'' + '}';
    }
}
