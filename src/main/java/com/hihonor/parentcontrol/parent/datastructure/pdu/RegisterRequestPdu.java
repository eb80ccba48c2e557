/*
 * Registration request that gathers device, app and account details under the scene "regist". A
 * caller creates an empty instance and then calls initData with the account. initData fills the
 * base fields through the parent class, then the device name and model, the platform SDK version,
 * the app version name, and the account nickname and portrait URL. initData leaves the device
 * token alone, so it has to be set with setDeviceToken.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

/**
 * 注册请求信息
 *
 */
public class RegisterRequestPdu extends BaseRequestPdu {

    private static final String TAG = "RegisterRequestPdu";

    /**
     * appVersion
     */
    @Expose
    @SerializedName("appVersion")
    private String mAppVersion;

    /**
     * deviceModel
     */
    @Expose
    @SerializedName("deviceModel")
    private String mDeviceModel;

    /**
     * deviceName
     */
    @Expose
    @SerializedName("deviceName")
    private String mDeviceName;

    /**
     * DeviceToken
     */
    @Expose
    @SerializedName("deviceToken")
    private String mDeviceToken;

    /**
     * magicVersion
     */
    @Expose
    @SerializedName("magicVersion")
    private String mMagicVersion;

    /**
     * nickName
     */
    @Expose
    @SerializedName("nickName")
    private String mNickName;

    /**
     * portrait
     */
    @Expose
    @SerializedName("portrait")
    private String mPortrait;

    /**
     * Every field starts null, and initData has to run before the object carries any data.
     */
    public RegisterRequestPdu() {
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getMagicVersion() {
        return mMagicVersion;
    }

    /**
     * 初始化数据
     *
     * @param accountInfo 账户
     */
    @Override
    public void initData(AccountInfo accountInfo) {
        // A null account returns before super.initData, so neither the base fields nor the device
        // fields are set and the request stays empty.
        if (accountInfo == null) {
            Logger2.error(TAG, "initData accountInfo is null!");
            return;
        }
        // The base fields are filled first, and setScene below then writes "regist", so any scene
        // set by the base call does not survive.
        super.initData(accountInfo);
        // Device name and device model both take Build.MODEL, so the two JSON fields carry the
        // same value unless a setter later changes one of them.
        setDeviceName(Build.MODEL);
        setMagicVersion(VersionCompat.getSdkVersion());
        setAppVersion(CommonUtils.getVersionName(AppContextHolder.getAppContext()));
        setScene("regist");
        mNickName = accountInfo.getNickName();
        mPortrait = accountInfo.getIconUrl();
        mDeviceModel = Build.MODEL;
    }

    /**
     * setAppVersion
     *
     * @param version 版本号
     */
    public void setAppVersion(String version) {
        mAppVersion = version;
    }

    /**
     * setDeviceModel
     *
     * @param model 设备型号
     */
    public void setDeviceModel(String model) {
        mDeviceModel = model;
    }

    /**
     * setDeviceName
     *
     * @param name 设备名称
     */
    public void setDeviceName(String name) {
        mDeviceName = name;
    }

    /**
     * setDeviceToken
     *
     * @param token 设备token
     */
    public void setDeviceToken(String token) {
        mDeviceToken = token;
    }

    /**
     * setMagicVersion
     */
    public void setMagicVersion(String version) {
        mMagicVersion = version;
    }

    @Override
    public String toString() {
        // The device token is not printed here, and neither are the base request fields.
        return "deviceName: " + mDeviceName
                + "," + "deviceModel: " + mDeviceModel
                + "," + "MagicVersion: " + mMagicVersion
                + "," + "appVersion: " + mAppVersion
                + "," + "nickName: " + mNickName
                + "," + "portrait: " + mPortrait;
    }
}
