/*
 * Shows the app usage details of a device. loadData only logs the member id. The details reach the
 * screen when an AppUsageDetailEvent is delivered to loadSuccess on the main thread, which hands
 * the whole event to DeviceDetailView.showControl.
 */
package com.hihonor.parentcontrol.parent.presenter;

import com.hihonor.parentcontrol.parent.event.AppUsageDetailEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.view.DeviceDetailView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUsageDetailPresenter extends BasePresenter {
    private static final String TAG = "AppUsageDetailPresenter";

    private DeviceDetailView view;

    public AppUsageDetailPresenter(DeviceDetailView view) {
        this.view = view;
    }

    public void loadData(String familyMemberId) {
        Logger2.debug(TAG, "load data:" + familyMemberId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadSuccess(AppUsageDetailEvent appUsageDetailEvent) {
        Logger2.info(TAG, "loadSuccess -> data:" + appUsageDetailEvent);
        view.showControl(appUsageDetailEvent);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
