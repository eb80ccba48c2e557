/*
 * Receives a start signal and a loaded org.json JSONArray.
 */
package com.hihonor.parentcontrol.parent.callback;

import org.json.JSONArray;

public interface JsonCallback {
    void onStart();

    void onJsonLoaded(JSONArray jsonArray);
}
