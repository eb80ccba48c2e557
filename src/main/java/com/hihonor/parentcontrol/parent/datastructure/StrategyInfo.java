/*
 * Gson model of one strategy record: reviser, version, strategy type, device id and content, all
 * Strings. The content is held as plain text, so any structure inside it is not parsed by this
 * class.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StrategyInfo {
    @SerializedName("reviser")
    @Expose
    private String mReviser;

    @SerializedName("version")
    @Expose
    private String mVersion;

    @SerializedName("strategyType")
    @Expose
    private String mStrategyType;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    /**
     * A String even if the JSON value is itself structured text. Turning it into a typed strategy
     * object happens outside this class.
     */
    @SerializedName("content")
    @Expose
    private String mContent;

    public String getReviser() {
        return mReviser;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getStrategyType() {
        return mStrategyType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getContent() {
        return mContent;
    }

    public void setReviser(String reviser) {
        this.mReviser = reviser;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setStrategyType(String strategyType) {
        this.mStrategyType = strategyType;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public String toString() {
        // Only reviser and version are printed, with no separator between them. For example,
        // reviser "a" and version "1" give "reviser:aversion:1". Strategy type, device id and
        // content are not printed.
        StringBuilder str = new StringBuilder();
        str.append("reviser:").append(this.mReviser)
            .append("version:").append(this.mVersion);
        return str.toString();
    }
}
