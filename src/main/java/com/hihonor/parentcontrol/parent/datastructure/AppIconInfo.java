/*
 * Holds an app's icon download address, package name and update timestamp for Gson mapping.
 * iconUrl is read from and written to the JSON key "icon", while packageName and updateTime use
 * their field names. The getter and setter for packageName are named with PkgName, not
 * PackageName.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 此类用于存储应用icon下载地址、pkgName和更新时间
 */
public class AppIconInfo {
    /**
     * 应用icon类型
     * icon图标
     */
    @Expose
    @SerializedName("icon")
    private String iconUrl;

    /**
     * 应用pkgName
     */
    @Expose
    private String packageName;

    /**
     * 应用版本时间戳
     */
    @Expose
    private long updateTime;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPkgName() {
        return packageName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Prints all three fields, including the icon address, without masking.
     */
    @Override
    public String toString() {
        return "AppIconInfo{"
                + "packageName='" + packageName + '\''
                + ", icon='" + iconUrl + '\''
                + ", updateTime='" + updateTime + '\''
                + '}';
    }
}
