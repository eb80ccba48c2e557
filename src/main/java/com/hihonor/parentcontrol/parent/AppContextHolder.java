/*
 * Holds one process-wide Context in a static singleton so code without a Context can reach it; it
 * stays null until setAppContext is called.
 */
package com.hihonor.parentcontrol.parent;

import android.content.Context;

public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Context appContext;

    private AppContextHolder () {
    }

    public static Context getAppContext() {
        return instance.appContext;
    }

    public static void setAppContext(Context context) {
        instance.appContext = context;
    }
}
