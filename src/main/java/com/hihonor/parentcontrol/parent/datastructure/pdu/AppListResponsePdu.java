/*
 * Response carrying a description string and two lists of AppInstalledInfo, one read from
 * "appListInfo" and one from "uninstalledAppListInfo". The result code and trace id are inherited
 * from BaseResponsePdu.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.AppInstalledInfo;

import java.util.List;

public class AppListResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    @Expose
    @SerializedName("appListInfo")
    private List<AppInstalledInfo> mAppListInfo;

    /**
     * Gson leaves either list null when its key is absent from the response, so callers must check
     * for null before iterating.
     */
    @Expose
    @SerializedName("uninstalledAppListInfo")
    private List<AppInstalledInfo> mUninstalledAppListInfo;

    public List<AppInstalledInfo> getAppListInfo() {
        return mAppListInfo;
    }

    public List<AppInstalledInfo> getUninstalledAppListInfo() {
        return mUninstalledAppListInfo;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public void setAppListInfo(List<AppInstalledInfo> appList) {
        mAppListInfo = appList;
    }

    public void setUninstalledAppListInfo(List<AppInstalledInfo> appList) {
        mUninstalledAppListInfo = appList;
    }

    public void setResultDesc(String resultDesc) {
        mResultDesc = resultDesc;
    }
}
