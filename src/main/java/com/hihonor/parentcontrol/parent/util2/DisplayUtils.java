package com.hihonor.parentcontrol.parent.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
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

    /**
     * Whether the navigation bar takes part of the screen: the display's full size is larger
     * than the size left to the app.
     *
     * @param activity activity
     * @return boolean
     */
    public static boolean isNavigationBarVisible(Activity activity) {
        if (activity == null) {
            Logger2.error("DisplayUtils", "isNavigationBarVisible -> null activity");
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.x != size.x || realSize.y != size.y;
    }

    /**
     * Height of the navigation bar from the framework dimension "navigation_bar_height", 0 when
     * there is none.
     *
     * @param activity activity
     * @return int
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            Logger2.error("DisplayUtils", "getNavigationBarHeight -> null activity");
            return 0;
        }
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
