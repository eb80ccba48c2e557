package com.hihonor.parentcontrol.parent.view;

import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;

/**
 * Some display the status on the interface.
 *
 */
public interface StatusView extends BaseView {
    /**
     * show status.
     *
     * @param event it is a status event for TimeLimitStatEvent
     */
    void showStatus(TimeLimitStatEvent event);
}
