/*
 * Generic single-method callback that hands back one result of type T.
 */
package com.hihonor.parentcontrol.parent.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
