/*
 * Declares a callback type with three no-argument methods: run, onStart and onStop.
 */
package com.hihonor.parentcontrol.parent.logic2;

public interface LogicCallback {
    void run();

    void onStart();

    void onStop();
}
