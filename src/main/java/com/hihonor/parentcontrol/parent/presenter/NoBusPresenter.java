package com.hihonor.parentcontrol.parent.presenter;

/**
 * Presenter with event bus registration turned off; it defines no handlers.
 */
public class NoBusPresenter extends BasePresenter {
    public NoBusPresenter() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
