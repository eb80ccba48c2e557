/*
 * Event tied to an account-info object; it carries only the inherited timestamp.
 */
package com.hihonor.parentcontrol.parent.event;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;

public class AccountInfoEvent extends BaseEvent {
    public AccountInfoEvent(AccountInfo info) {
    }
}
