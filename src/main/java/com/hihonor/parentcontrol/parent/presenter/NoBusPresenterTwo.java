package com.hihonor.parentcontrol.parent.presenter;

/**
 * Presenter with event bus registration turned off; it defines no handlers.
 */
public class NoBusPresenterTwo extends BasePresenter {
    public NoBusPresenterTwo() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
