/*
 * Carries two usage tables that Gson fills from the "appUsage" and "phoneUsage" keys, each mapping
 * a string key to a list of Long values. The getters return the stored map itself, so a change
 * made through a returned map also changes this object.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UsageStatInfo {
    private static final String TAG = "UsageStatInfo";

    @Expose
    @SerializedName("appUsage")
    private Map<String, List<Long>> mAppUsage;

    @Expose
    @SerializedName("phoneUsage")
    private Map<String, List<Long>> mPhoneUsage;

    public Map<String, List<Long>> getAppUsage() {
        return mAppUsage;
    }

    public Map<String, List<Long>> getPhoneUsage() {
        return mPhoneUsage;
    }

    public void setAppUsage(Map<String, List<Long>> appUsage) {
        mAppUsage = appUsage;
    }

    public void setPhoneUsage(Map<String, List<Long>> phoneUsage) {
        mPhoneUsage = phoneUsage;
    }

    @Override
    public String toString() {
        return "phoneUsage:" + mPhoneUsage + ", appUsage" + mAppUsage;
    }
}
