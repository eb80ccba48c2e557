/*
 * Pads an activity's layout so that its content stays inside the display's left and right safe
 * insets, using a display extension reached by reflection. fitRingSafeInsets first calls
 * setDisplaySideMode and continues only when that call succeeds. It then reads the insets through
 * getDisplaySafeInsets and adds them to the root view's padding. Both helpers load the extension
 * class by name, choosing between two package names through VersionCompat.isUseNewApi(), and they
 * report caught reflection failures through their return values.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 设置使用环形屏幕
 *
 */
public class DisplaySafeUtils {
    private static final String TAG = "DisplaySafeUtils";

    /**
     * fitRingSafeInsets
     * @param activity activity
     */
    public static void fitRingSafeInsets(Activity activity) {
        if (activity == null) {
            return;
        }
        // Insets are applied only after the side-mode call returns true. Without the extension
        // class, the activity keeps its padding unchanged.
        if (!setDisplaySideMode(activity)) {
            return;
        }
        Rect safeInsets = getDisplaySafeInsets();
        // getDisplaySafeInsets returns an empty Rect when reflection fails, so a null here can
        // only come from the invoked method itself. An empty Rect adds zero padding.
        if (safeInsets != null) {
            int paddingLeft = safeInsets.left;
            int paddingRight = safeInsets.right;
            Logger2.debug(TAG,
                    "fitRingSafeInsets>>> paddingRight - " + paddingRight + ";paddingRight - " + paddingRight);
            View contentView = activity.findViewById(android.R.id.content);
            View rootView = null;
            if (contentView instanceof ViewGroup) {
                // The padding goes on the first child of android.R.id.content, and top and bottom
                // are left as they were. The insets are added to the current padding, so a second
                // call on the same activity adds them again.
                rootView = ((ViewGroup) contentView).getChildAt(0);
            }
            if (rootView != null) {
                rootView.setPadding(rootView.getPaddingLeft() + paddingLeft, rootView.getPaddingTop(),
                        rootView.getPaddingRight() + paddingRight, rootView.getPaddingBottom());
            }
        }
    }

    public static Rect getDisplaySafeInsets() {
        try {
            Class<?> extDisplaySizeUtilExCls;
            if(VersionCompat.isUseNewApi()) {
                extDisplaySizeUtilExCls = Class.forName("com.hihonor.android.view.ExtDisplaySizeUtilEx");
            } else {
                extDisplaySizeUtilExCls = Class.forName("com.huawei.android.view.ExtDisplaySizeUtilEx");
            }
            Object extDisplaySizeUtil = extDisplaySizeUtilExCls.newInstance();
            Method getDisplaySafeInsetsMethod = extDisplaySizeUtilExCls.getMethod("getDisplaySafeInsets");
            Rect rect = (Rect) getDisplaySafeInsetsMethod.invoke(extDisplaySizeUtil);
            Logger2.debug(TAG, "getDisplaySafeInsets>>> rect:" + rect);
            return rect;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | InstantiationException exception) {
            return new Rect();
        }
    }

    public static boolean setDisplaySideMode(Activity activity) {
        if (activity == null) {
            Logger2.error(TAG, "setDisplaySideMode fail, activity is null");
            return false;
        }

        try {
            Class<?> layoutParamsExCls;
            if(VersionCompat.isUseNewApi()) {
                layoutParamsExCls = Class.forName("com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
            } else {
                layoutParamsExCls = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            }
            Constructor<?> layoutParamsExCon =
                    layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The extension wrapper is built around the window's current LayoutParams, and
            // setDisplaySideMode is called on it with 1. Returning true means only that the call
            // finished without a caught reflection exception.
            Object layoutParamsEx = layoutParamsExCon.newInstance(activity.getWindow().getAttributes());
            Method setDisplaySideModeMethod = layoutParamsExCls.getMethod("setDisplaySideMode", int.class);
            setDisplaySideModeMethod.invoke(layoutParamsEx, 1);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | InstantiationException exception) {
            Logger2.error(TAG, "setDisplaySideMode exception");
            return false;
        }
    }
}
