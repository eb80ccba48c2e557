/*
 * Tests whether an integer return code matches.
 */
package com.hihonor.parentcontrol.parent.callback;

public interface IntPredicate {
    boolean matches(int retCode);
}
