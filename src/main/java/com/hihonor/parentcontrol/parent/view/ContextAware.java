package com.hihonor.parentcontrol.parent.view;

import android.content.Context;

/**
 * ContextAware.
 *
 */
public interface ContextAware {
    /**
     * Set the Context for this interface.
     *
     * @param context the context
     */
    void attach(Context context);
}
