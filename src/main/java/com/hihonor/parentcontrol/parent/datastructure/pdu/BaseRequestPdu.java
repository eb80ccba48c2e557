/*
 * Common base for outgoing requests, extending AccountInfo with an app id and a Header. initData
 * copies the account fields from a given AccountInfo, sets the app id to the package name, and
 * stamps the header with the SDK and app versions. Those values stay unset until initData runs.
 * Scene and trace id are stored in the same header through their setters.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.datastructure.Header;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

public class BaseRequestPdu extends AccountInfo {
    @Expose
    @SerializedName("appId")
    private String mAppId;

    private Header mHeader = new Header();

    public String getAppId() {
        return mAppId;
    }

    public Header getHeader() {
        return mHeader;
    }

    public String getTraceId() {
        return mHeader.getTraceId();
    }

    /**
     * 拷贝账号信息
     * @param accountInfo 账号信息
     */
    public void initData(AccountInfo accountInfo) {
        // A null accountInfo skips only the account copy: the app id and header are still set, and
        // any account fields already present keep their values.
        if (accountInfo != null) {
            setUserId(accountInfo.getUserId());
            setUserName(accountInfo.getUserName());
            setServiceToken(accountInfo.getServiceToken());
            setDeviceId(accountInfo.getDeviceId());
            setDeviceType(accountInfo.getDeviceType());
            setAccessToken(accountInfo.getAccessToken());
        }

        // 保存APP ID 信息
        setAppId("com.hihonor.parentcontrol.parent");

        // 保存Header信息
        mHeader.setMagicVersion(VersionCompat.getSdkVersion());
        mHeader.setAppVersion(CommonUtils.getVersionName(AppContextHolder.getAppContext()));
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setScene(String scene) {
        mHeader.setScene(scene);
    }

    public void setTraceId(String traceId) {
        mHeader.setTraceId(traceId);
    }

    @Override
    public String toString() {
        return "appId: " + mAppId;
    }
}
