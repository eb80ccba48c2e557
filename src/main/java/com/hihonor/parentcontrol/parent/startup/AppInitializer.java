package com.hihonor.parentcontrol.parent.startup;

import android.content.Context;

import com.hihonor.parentcontrol.parent.initializer.Initializer;

/**
 * Startup initializer with no work to do; attach leaves the context unused.
 */
public class AppInitializer implements Initializer {
    @Override
    public void attach(Context context) {

    }
}
