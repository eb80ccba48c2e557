package com.hihonor.parentcontrol.parent.callback;

/**
 * Tests an int together with two strings; returns true to accept.
 */
public interface TripleArgFilter {
    boolean accepts(int i, String s, String s1);
}
