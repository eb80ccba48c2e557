/*
 * An abstract BaseMapActivity subclass whose only change is supplying a NoBusPresenterTwo as its
 * pause and resume listener.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import com.hihonor.parentcontrol.parent.presenter.NoBusPresenterTwo;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;

public abstract class ControllerActivity extends BaseMapActivity {
    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        return new NoBusPresenterTwo();
    }
}
