/*
 * Reports whether the device runs API level 23 or later.
 */
package com.hihonor.parentcontrol.parent.util;

import android.os.Build;

public class SdkVersionUtils {
    private static final int API_LEVEL_23 = 23;

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= API_LEVEL_23;
    }
}
