/*
 * Starts the launcher screen by handing the Context given to start on to the ContextAware supplied
 * at construction, through attach. It does not use the event bus.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;

import com.hihonor.parentcontrol.parent.view.ContextAware;

public class LauncherPresenter extends BasePresenter {
    private ContextAware contextAware;

    public LauncherPresenter(ContextAware contextAware) {
        this.contextAware = contextAware;
    }

    public void start(Context context) {
        contextAware.attach(context);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
