package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * DisplayUtils
 *
 */
public class DisplayUtils {
    /**
     * dpとpxの変換
     *
     * @param context context
     * @param dp      dp
     * @return int
     */
    public static int dp2px(Context context, int dp) {
        if (context == null) {
            Logger2.error("DisplayUtils", "dp2px-> get null parameters.");
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28
        // px.
        return (int) (dp * dm.density + 0.5f);
    }

    /**
     * <Get screen height based on context>
     *
     * @param context context
     * @return int
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            Logger2.error("DisplayUtils", "getScreenHeight -> null context");
            return 0;
        }
        // Uses the height of the default display from WindowManager.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getHeight();
    }
}
