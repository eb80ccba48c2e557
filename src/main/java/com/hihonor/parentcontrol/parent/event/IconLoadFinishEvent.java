/*
 * Event filled through setters after an icon load, holding the loaded drawable, its package name
 * and an upload flag.
 */
package com.hihonor.parentcontrol.parent.event;

import android.graphics.drawable.Drawable;

public class IconLoadFinishEvent extends BaseEvent {
    private Drawable icon;
    private String packageName;
    /**
     * Set through setUploaded and readable only through the toString output.
     */
    private boolean uploaded;

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String toString() {
        return "IconLoadFinishEVent{isUploadIconSuccessType=" + this.uploaded + ", icon=" + this.icon + ", packageName='" + this.packageName + '\'' + '}';
    }
}
