/*
 * Decides whether an integer result code is accepted.
 */
package com.hihonor.parentcontrol.parent.callback;

public interface IntFilter {
    boolean accepts(int resultCode);
}
