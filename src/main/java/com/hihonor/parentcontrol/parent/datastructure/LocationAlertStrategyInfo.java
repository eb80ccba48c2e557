/*
 * Holds location alert rules, read from JSON under the key locationAlertRules, on top of the
 * fields inherited from BaseStrategyInfo.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 云服务下载的位置提醒信息
 */
public class LocationAlertStrategyInfo extends BaseStrategyInfo {
    private static final String TAG = "LocationAlertStrategyInfo";

    @Expose
    @SerializedName ("locationAlertRules")
    private List<AlertRule> alertRuleList;

    public List<AlertRule> getAlertRuleList() {
        return alertRuleList;
    }

    /**
     * 判断规则是否有效
     *
     * @return true为有效，false为无效
     */
    public boolean isValid() {
        // A null list and an empty list both count as invalid, while one rule or more counts as
        // valid; the rules themselves are not checked.
        if (alertRuleList == null || alertRuleList.isEmpty()) {
            return false;
        }
        return true;
    }

    public void setAlertRuleList(List<AlertRule> alertRuleList) {
        this.alertRuleList = alertRuleList;
    }
}
