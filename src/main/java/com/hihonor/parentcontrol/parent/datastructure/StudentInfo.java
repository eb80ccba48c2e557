/*
 * Gson model of a student account as seen by the parent side: user id, user name and a nested
 * ExtendInfo with app and system versions, device model and name, nick name, portrait and a status
 * key. Both levels map each field to a JSON key with @SerializedName and @Expose. toString masks
 * the user id at the top level and the nick name in ExtendInfo, and prints the other fields as
 * they are.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class StudentInfo {
    @SerializedName("userId")
    @Expose
    private String mUserId;

    @SerializedName("userName")
    @Expose
    private String mUserName;

    /**
     * Null when the JSON has no extendInfo object, in which case toString prints "extendInfo:
     * null".
     */
    @SerializedName("extendInfo")
    @Expose
    private ExtendInfo mExtendInfo;

    public ExtendInfo getExtendInfo() {
        return mExtendInfo;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setExtendInfo(ExtendInfo extendInfo) {
        this.mExtendInfo = extendInfo;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Only the user id goes through StringMasker. The user name is printed unmasked, and
        // ExtendInfo prints itself through its own toString.
        str.append("userId: ").append(StringMasker.maskId(mUserId))
            .append(",userName: ").append(mUserName)
            .append(",extendInfo: ").append(mExtendInfo);
        return str.toString();
    }

    /**
     * Device and profile details nested under extendInfo. The device name, nick name and portrait
     * have getters but no setters here, so they are filled only by deserialization.
     */
    public static class ExtendInfo {
        @SerializedName("appVersion")
        @Expose
        private String mAppVersion;

        @SerializedName("magicVersion")
        @Expose
        private String mMagicVersion;

        @SerializedName("deviceModel")
        @Expose
        private String mDeviceModel;

        @SerializedName("deviceName")
        @Expose
        private String mDeviceName;

        @SerializedName("nickName")
        @Expose
        private String mNickName;

        @SerializedName("portrait")
        @Expose
        private String mPortrait;

        /**
         * Not included in ExtendInfo.toString, so it never shows up in logs built from this
         * object.
         */
        @SerializedName("statusKey")
        @Expose
        private String mStatusKey;

        public String getAppVersion() {
            return mAppVersion;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public String getMagicVersion() {
            return mMagicVersion;
        }

        public String getNickName() {
            return mNickName;
        }

        public String getPortrait() {
            return mPortrait;
        }

        public String getStatusKey() {
            return mStatusKey;
        }

        public void setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
        }

        public void setDeviceModel(String deviceModel) {
            this.mDeviceModel = deviceModel;
        }

        public void setMagicVersion(String magicVersion) {
            this.mMagicVersion = magicVersion;
        }

        public void setStatusKey(String statusKey) {
            this.mStatusKey = statusKey;
        }

        @Override
        public String toString() {
            // The nick name is the only masked field, using maskName. Versions, device model and
            // name, and portrait are printed unmasked, and statusKey is left out.
            StringBuilder str = new StringBuilder();
            str.append("appVersion: ").append(mAppVersion)
                .append(",magicVersion: ").append(mMagicVersion)
                .append(",deviceModel: ").append(mDeviceModel)
                .append(",deviceName: ").append(mDeviceName)
                .append(",nickName: ").append(StringMasker.maskName(mNickName))
                .append(",portrait: ").append(mPortrait);
            return str.toString();
        }
    }
}
