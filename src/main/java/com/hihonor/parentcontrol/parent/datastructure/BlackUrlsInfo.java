/*
 * Carries a list of blocked URL strings under the JSON key "blackUrlList", on top of the child,
 * parent and device header inherited from BaseStrategyInfo.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Blacklist entity class
 */
public class BlackUrlsInfo extends BaseStrategyInfo {
    private static final String TAG = "BlackUrlsInfo";

    @Expose
    @SerializedName("blackUrlList")
    private List<String> mBlackUrlList;

    public List<String> getBlackUrlList() {
        return mBlackUrlList;
    }

    public void setBlackUrlList(List<String> blackUrlList) {
        mBlackUrlList = blackUrlList;
    }

    @Override
    public String toString() {
        // Prints only the URL list; the inherited header IDs are not included.
        return "blackUrlList:" + mBlackUrlList;
    }
}
