package com.hihonor.parentcontrol.parent.callback;

/**
 * Answers permission queries keyed by an integer switch, optionally per package.
 */
public interface PermissionChecker {
    boolean isAllowed(int switchKey);
    boolean isAllowedFor(int switchKey, String packageName);
    boolean isBlocked(int switchKey);
}
