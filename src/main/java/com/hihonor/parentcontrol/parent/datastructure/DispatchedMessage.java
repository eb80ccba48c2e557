/*
 * Pairs an integer command code with a string payload for Gson under the keys "command" and
 * "data"; the payload stays as raw text here and is not parsed into a typed object.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * DispatchedMessage entity class
 */
public class DispatchedMessage {
    @Expose
    @SerializedName("command")
    private int command;

    @Expose
    @SerializedName("data")
    private String data;

    public int getCommand() {
        return command;
    }

    public String getData() {
        return data;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setData(String data) {
        this.data = data;
    }
}
