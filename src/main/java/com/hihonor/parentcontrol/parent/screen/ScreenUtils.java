/*
 * Static screen helpers for activities: they measure the action bar, status bar, screen size in dp
 * and window height, and they make the status bar transparent. Sizes come from DisplayMetrics
 * filled by getDisplayMetrics, which reads the display only when the context is an Activity. Two
 * styling paths exist. setStatusBarTranslucent lays content under a transparent status bar and
 * picks the icon shade from night mode. setTranslucentStatusBar paints both system bars with a
 * given colour and makes the content's direct child layouts fit inside the system windows.
 */
package com.hihonor.parentcontrol.parent.screen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.lang.reflect.Field;

/**
 * 获取屏幕的宽度高度
 *
 */
public class ScreenUtils {
    /**
     * 获取标题栏的高度
     *
     * @param activity activity
     * @return 高度
     */
    public static int getActionBarHeight(Activity activity) {
        if (null == activity) {
            Logger2.debug("ScreenUtils", "getActionBarHeight: null == activity");
            return 0;
        }
        // 标题栏的高度
        ActionBar actionBar = activity.getActionBar();
        // A framework ActionBar reports its laid-out height, which is 0 before the first layout
        // pass.
        if (null != actionBar) {
            Logger2.debug("ScreenUtils", "getActionBarHeight: null != actionBar");
            return actionBar.getHeight();
        } else {
            // 标题栏资源ID
            View view = activity.findViewById(R.id.action_bar);
            if (null != view) {
                Logger2.debug("ScreenUtils", "getActionBarHeight: view != null");
                return activity.getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
            }
        }
        return 0;
    }

    private static Boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so other UI mode flags do not affect the
        // result.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 获取像素密度
     *
     * @return 像素密度
     */
    public static float getDensity(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.density;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Only an Activity fills the metrics. Any other context gets them as freshly constructed,
        // with numeric fields left at 0.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * 获得屏幕高度
     *
     * @param context 上下文
     * @return 高度
     */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float density = displayMetrics.density;
        // Pixels are divided by density and truncated: 2400 px at density 3.0 gives 800 dp.
        return (int) (displayMetrics.heightPixels / density);
    }

    /**
     * 获得屏幕宽度
     *
     * @param context 上下文
     * @return 宽度
     */
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float density = displayMetrics.density;
        return (int) (displayMetrics.widthPixels / density);
    }

    /**
     * 获得状态栏的高度
     *
     * @param activity Activity
     * @return 获得状态栏的高度
     */
    public static int getStatusBarHeight(Activity activity) {
        if (null == activity) {
            Logger2.debug("ScreenUtils", "getStatusBarHeight: null == activity");
            return 0;
        }

        try {
            // Reads the framework's internal status_bar_height resource id by reflection. The
            // static field's value is turned into a string and parsed back into an int id.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object controlObject = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            Object statusHeightId = field.get(controlObject);
            int height = Integer.parseInt(statusHeightId.toString());

            // getDimensionPixelOffset truncates, whereas the fallback's getDimensionPixelSize
            // rounds and keeps non-zero sizes at least 1 pixel, so the two paths can differ by
            // one.
            int statusBarHeightCache = activity.getResources().getDimensionPixelOffset(height);
            Logger2.debug("ScreenUtils", "getStatusBarHeight form reflect, statusBarHeight:" + statusBarHeightCache);
            return statusBarHeightCache;
        } catch (IllegalAccessException e) {
            Logger2.error("ScreenUtils", "IllegalAccessException ->" + e);
        } catch (InstantiationException e) {
            Logger2.error("ScreenUtils", "InstantiationException ->" + e);
        } catch (NoSuchFieldException e) {
            Logger2.error("ScreenUtils", "NoSuchFieldException ->" + e);
        } catch (ClassNotFoundException e) {
            Logger2.error("ScreenUtils", "ClassNotFoundException ->" + e);
        }

        Resources resources = activity.getResources();
        // Looks up the same resource by name in the android package, without reflection.
        int statusBarHeightCache =
                resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        Logger2.debug("ScreenUtils",
                "getStatusBarHeight form window display frame, statusBarHeight:" + statusBarHeightCache);
        return statusBarHeightCache;
    }

    /**
     * 获得窗口高度
     *
     * @param context 上下文
     * @return 高度
     */
    public static int getWindowHeight(Context context) {
        if (null == context) {
            Logger2.debug("ScreenUtils", "getWindowHeight: null == context");
            return 0;
        }
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // Returns physical pixels, not dp. The result is 0 for a null context and also for
        // non-Activity contexts, whose metrics stay unfilled.
        return displayMetrics.heightPixels;
    }

    private static void adjustContentView(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        if (null == contentView) {
            return;
        }

        ViewGroup rootView = null;
        if (contentView instanceof ViewGroup) {
            rootView = (ViewGroup) contentView;
        }

        if (null == rootView) {
            return;
        }

        // Only direct children are changed. With fitsSystemWindows they take padding for the
        // system bars, and clipToPadding keeps their content out of that padding.
        int childCount = rootView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = rootView.getChildAt(index);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(true);
                ((ViewGroup) child).setClipToPadding(true);
            }
        }
    }

    public static void setStatusBarTranslucent(Activity activity) {
        if (null == activity) {
            Logger2.error("ScreenUtils", "setStatusBarTranslucent -> get null activity");
            return;
        }
        // In day mode the light-status-bar flag asks for dark status bar icons; night mode leaves
        // the icons light.
        int layoutFullscreen =
                isNightMode(activity.getBaseContext())
                        ? 0
                        : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // LAYOUT_FULLSCREEN lets content draw beneath the status bar, which setSystemUiTranslucent
        // then makes transparent.
        int statusBarVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | layoutFullscreen;
        setSystemUiTranslucent(activity, statusBarVisibility);
    }

    private static void setSystemUiTranslucent(Activity activity, int type) {
        // Runs only above API 21. setSystemUiVisibility replaces the decor view's previous flags
        // rather than adding to them.
        if (21 < Build.VERSION.SDK_INT && null != activity) {
            Window window = activity.getWindow();
            if (window == null) {
                Logger2.error("ScreenUtils", "setNavigationBarStatusBarTranslucent -> get null window");
                return;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                Logger2.error("ScreenUtils", "setNavigationBarStatusBarTranslucent -> get null decorView");
                return;
            }

            decorView.setSystemUiVisibility(type);
            // Fully transparent ARGB colour.
            window.setStatusBarColor(0x00000000);
        }
    }

    public static void setTranslucentStatusBar(Activity activity, int color) {
        // Does nothing below KitKat. Transparency is applied first, then the content padding, so
        // layouts clear the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activity != null) {
            transparentStatusBar(activity, color);
            adjustContentView(activity);
        }
    }

    @TargetApi(19)
    private static void transparentStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        if (null == window) {
            Logger2.warn("ScreenUtils", "transparentStatusBar -> window null");
            return;
        }
        // From Lollipop on, the window draws the bar backgrounds in the given colour, which
        // requires the translucent flags to be cleared. Both bars get the same colour. On KitKat
        // only the translucent flag is used, so color has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
