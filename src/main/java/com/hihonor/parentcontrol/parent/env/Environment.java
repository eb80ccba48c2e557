/*
 * Logs an error and returns on a null context; for a non-null one it only calls
 * getApplicationContext.
 */
package com.hihonor.parentcontrol.parent.env;

import android.content.Context;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * Environment class.
 */
public class Environment {
    public static void setAppContext(Context context) {
        if (null == context) {
            Logger2.error("Environment", "setAppContext context is null");
            return;
        }
        context.getApplicationContext();
    }
}
