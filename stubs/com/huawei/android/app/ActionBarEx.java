/* Stand-in for the EMUI framework class com.huawei.android.app.ActionBarEx (not served by any registry):
   shows or hides the action bar's start (home) icon, with the given drawable, and sends its clicks to the given
   listener: through the navigation button of the Toolbar that serves as the action bar, else the home view. */
package com.huawei.android.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

public class ActionBarEx {
    public static void setStartIcon(ActionBar actionBar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(isShow);
        if (icon != null) {
            actionBar.setHomeAsUpIndicator(icon);
        }
        Context context = actionBar.getThemedContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return;
        }
        Activity activity = (Activity) context;
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
            return;
        }
        View home = activity.findViewById(android.R.id.home);
        if (home != null) {
            home.setOnClickListener(listener);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
