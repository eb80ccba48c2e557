/*
 * Holds rule lists tied to a parent id: daily available-time rules, deactivation-time rules, a
 * restricted app list and other rule strings. Setters keep the caller's list object without
 * copying, so later changes to that list show through the getters.
 */
package com.hihonor.parentcontrol.parent.data;

import com.hihonor.parentcontrol.parent.log.StringMasker;

import java.util.List;

/**
 * ConventionRule class
 *
 */
public class ConventionRule {
    //parent id
    private String parentUid;

    private List<DailyTimeRule> availableTimeList;

    private List<DeactivationTimeRule> deactivationTimeList;

    private List<String> restrictAppList;

    private List<String> otherRules;

    //create time
    private long createTime;

    public List<DailyTimeRule> getAvailableTimeList() {
        return availableTimeList;
    }

    public List<DeactivationTimeRule> getDeactivationTimeList() {
        return deactivationTimeList;
    }

    public String getParentUid() {
        return parentUid;
    }

    public List<String> getRestrictAppList() {
        return restrictAppList;
    }

    /**
     * Stores the given reference as is; null is accepted and returned unchanged by the getter.
     */
    public void setAvailableTimeList(List<DailyTimeRule> list) {
        this.availableTimeList = list;
    }

    public void setDeactivationTimeList(List<DeactivationTimeRule> list) {
        this.deactivationTimeList = list;
    }

    public void setParentUid(String parentId) {
        this.parentUid = parentId;
    }

    public void setRestrictAppList(List<String> appList) {
        this.restrictAppList = appList;
    }

    public List<String> getOtherRules() {
        return otherRules;
    }

    public void setOtherRules(List<String> rules) {
        this.otherRules = rules;
    }

    /**
     * parentUid goes through StringMasker.mask before printing, while otherRules is left out of
     * the text.
     */
    @Override
    public String toString() {
        return "ConventionRule{"
                + "availableTimeList=" + availableTimeList
                + ", deactivationTimeList=" + deactivationTimeList
                + ", restrictAppList=" + restrictAppList
                + ", parentUid='" + StringMasker.mask(parentUid) + '\''
                + ", createTime=" + createTime
                + '}';
    }
}
