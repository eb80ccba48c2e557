/* Stand-in for the UI kit class com.hihonor.uikit.hwtimepicker.utils.HwTimePickerUtils (not served by any
   registry): a tablet is a screen at least 600dp wide on its short side; multi-window is the activity's own state. */
package com.hihonor.uikit.hwtimepicker.utils;

import android.app.Activity;
import android.content.Context;

public class HwTimePickerUtils {
    private static final int TABLET_MIN_WIDTH_DP = 600;

    public static boolean isTablet(Context context) {
        return context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isMultiWindowActivity(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }
}
