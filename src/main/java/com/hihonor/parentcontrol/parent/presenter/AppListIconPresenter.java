/*
 * Passes app icons that have finished loading on to the app list fragment. refreshIcon runs on the
 * main thread for each IconLoadFinishEvent and forwards the package name and drawable to
 * AppListFragment.refreshIcon. This means the fragment is touched only from the main thread.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.event.IconLoadFinishEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.fragment.AppListFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppListIconPresenter extends BasePresenter {
    private static final String TAG = "AppListPresenter";

    private final AppListFragment fragment;

    public AppListIconPresenter(AppListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * refresh Icon
     *
     * @param iconLoadFinishEvent iconLoadFinishEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIcon(IconLoadFinishEvent iconLoadFinishEvent) {
        // A null event, an empty or null package name, or a missing icon is dropped silently. As a
        // result, the fragment only ever receives a non-empty package name with a non-null
        // drawable.
        if (iconLoadFinishEvent == null) {
            return;
        }
        if (TextUtils.isEmpty(iconLoadFinishEvent.getPackageName())) {
            return;
        }
        if (iconLoadFinishEvent.getIcon() == null) {
            return;
        }
        Logger2.info(TAG, "limit refreshIcon " + " iconLoadFinishEvent->" + iconLoadFinishEvent.toString());
        String packageName = iconLoadFinishEvent.getPackageName();
        Drawable drawable = iconLoadFinishEvent.getIcon();
        fragment.refreshIcon(packageName, drawable);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
