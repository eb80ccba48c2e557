/*
 * Event reporting whether an authentication succeeded, with its token and, optionally, the account
 * name and id.
 */
package com.hihonor.parentcontrol.parent.event;

public class AuthResultEvent extends BaseEvent {
    private String accountId;
    private String accountName;
    private String token;
    private boolean success;

    /**
     * Leaves the account name and id null.
     */
    public AuthResultEvent(boolean success, String token) {
        this.success = success;
        this.token = token;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getToken() {
        return this.token;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Delegates to the two-argument constructor first, then fills in the account name and id.
     */
    public AuthResultEvent(boolean success, String token, String accountName, String accountId) {
        this(success, token);
        this.accountName = accountName;
        this.accountId = accountId;
    }
}
