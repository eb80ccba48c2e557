/*
 * Mutable holder pairing an app's numeric id and package name with its icon Drawable; all three
 * fields carry Gson's @Expose, so a Gson built to honour only exposed fields reads and writes
 * exactly these.
 */
package com.hihonor.parentcontrol.parent.data;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

/**
 * App id, package name and icon
 *
 */
public class AppIconInfo2 {
    @Expose
    private long id;

    @Expose
    private Drawable icon;

    @Expose
    private String packageName;

    public Drawable getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
