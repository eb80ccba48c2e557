/*
 * Implements ContextAware with an attach method that does nothing with the Context it receives.
 */
package com.hihonor.parentcontrol.parent.startup;

import android.content.Context;

import com.hihonor.parentcontrol.parent.view.ContextAware;

public class AppInitializer implements ContextAware {
    @Override
    public void attach(Context context) {

    }
}
