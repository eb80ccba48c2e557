/*
 * Event reporting an account login state together with its account info and an optional numeric
 * code.
 */
package com.hihonor.parentcontrol.parent.event;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;

public class AccountStateEvent extends BaseEvent {
    private AccountInfo accountInfo;
    /**
     * Stays 0 unless setCode is called, because the constructor does not set it.
     */
    private int code;
    private LoginState state;

    public enum LoginState {
        INIT,
        SUCCESS,
        FAIL,
        RE_LOGIN,
        ACCOUNT_CHANGED,
        FAIL_ACCESS
    }

    public AccountStateEvent(LoginState loginState, AccountInfo accountInfo) {
        this.state = loginState;
        this.accountInfo = accountInfo;
    }

    public AccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    public int getCode() {
        return this.code;
    }

    public LoginState getState() {
        return this.state;
    }

    /**
     * Returns this so the code can be chained onto construction, e.g. new
     * AccountStateEvent(LoginState.FAIL, info).setCode(code).
     */
    public AccountStateEvent setCode(int code) {
        this.code = code;
        return this;
    }
}
