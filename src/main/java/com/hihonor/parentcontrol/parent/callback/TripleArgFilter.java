/*
 * Decides from a result code, a user id and a device id whether to accept.
 */
package com.hihonor.parentcontrol.parent.callback;

public interface TripleArgFilter {
    boolean accepts(int resultCode, String userId, String deviceId);
}
