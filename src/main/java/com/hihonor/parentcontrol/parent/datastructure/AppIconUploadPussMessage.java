/*
 * Carries an app package name and a sub-business type as a Gson-exposed message. The constructor
 * sets both, and the setters can replace either one later. The getter for the package name is
 * spelled getPakName, so callers must use that name rather than one matching the field.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;

/**
 * app icon upload puss message
 */
public class AppIconUploadPussMessage {
    /**
     * 应用pkgName
     */
    @Expose
    private String packageName;

    /**
     * 子业务
     */
    @Expose
    private String subType;

    /**
     * Construction
     * 构造
     *
     * @param pkgName  packageName
     * @param subType  subType
     */
    public AppIconUploadPussMessage(String pkgName, String subType) {
        this.packageName = pkgName;
        this.subType = subType;
    }

    public String getPakName() {
        return packageName;
    }

    public String getSubType() {
        return subType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        return "AppIconUploadPussMessage{"
                + "packageName='" + packageName + '\''
                + "subType='" + subType + '}';
    }
}
