/*
 * Hides the loading indicator of the given view whenever an EmptyEvent is posted on the event bus.
 */
package com.hihonor.parentcontrol.parent.presenter;

import com.hihonor.parentcontrol.parent.event.EmptyEvent;
import com.hihonor.parentcontrol.parent.view.BaseView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收到结束事件时关闭loading
 *
 */
public class FinishCalledPresenter extends BasePresenter {
    private BaseView finishView;

    public FinishCalledPresenter(BaseView finishView) {
        this.finishView = finishView;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Priority 100 is delivered before lower-priority subscribers of the same event; MAIN runs
     * hideLoading on the UI thread, where view calls belong.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void needFinishCalled(EmptyEvent emptyEvent) {
        finishView.hideLoading();
    }
}
