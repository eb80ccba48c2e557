/*
 * Receives three strings in one call, or an integer error code.
 */
package com.hihonor.parentcontrol.parent.callback;

public interface StringTripleCallback {
    void onTriplet(String first, String second, String third);

    void onError(int errorCode);
}
