/*
 * Rest reminder strategy payload: it tags itself with the strategy type "restReminder" and holds
 * the reminder settings under the JSON field restReminder.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.RestReminderInfo;

/**
 * 休息提醒策略pdu
 *
 */
public class RestReminderPdu extends StrategyPdu {
    /**
     * 休息提醒对应字段名
     */
    @Expose
    @SerializedName("restReminder")
    private RestReminderInfo mRestReminderInfo;

    /**
     * Sets the inherited strategy type, so getStrategyType identifies this payload as a rest
     * reminder without inspecting its fields.
     */
    public RestReminderPdu() {
        mStrategyType = "restReminder";
    }

    public RestReminderInfo getRestReminderInfo() {
        return mRestReminderInfo;
    }

    public void setRestReminderInfo(RestReminderInfo restReminderInfo) {
        this.mRestReminderInfo = restReminderInfo;
    }

    @Override
    public String toString() {
        return "RestReminderPdu{"
                + "mRestReminderInfo=" + mRestReminderInfo
                + '}';
    }
}
