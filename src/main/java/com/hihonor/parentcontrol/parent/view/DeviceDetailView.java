package com.hihonor.parentcontrol.parent.view;

import com.hihonor.parentcontrol.parent.event.AppUsageDetailEvent;

/**
 * DeviceDetailView.
 *
 */
public interface DeviceDetailView extends BaseView {
    /**
     * To display the AppUsageDetailEvent data.
     *
     * @param detail AppUsageDetailEvent
     */
    void showControl(AppUsageDetailEvent detail);
}
