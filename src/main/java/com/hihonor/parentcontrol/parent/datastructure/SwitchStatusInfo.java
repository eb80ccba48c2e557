/*
 * Holds one switch-status record as Gson maps it: a content string and five control strings for
 * install, market, music, reader and video, each read from and written to the JSON key named in
 * its @SerializedName annotation. It extends BaseStrategyInfo, so the inherited strategy fields
 * travel with these six. Callers read and write each value through its getter and setter. Nothing
 * here checks or converts the strings, so a key missing from the JSON leaves its field null.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SwitchStatusInfo extends BaseStrategyInfo {
    @Expose
    @SerializedName("content")
    private String mContent;

    @Expose
    @SerializedName("installControl")
    private String mInstallControl;

    @Expose
    @SerializedName("marketControl")
    private String mMarketControl;

    @Expose
    @SerializedName("musicControl")
    private String mMusicControl;

    @Expose
    @SerializedName("readerControl")
    private String mReaderControl;

    @Expose
    @SerializedName("videoControl")
    private String mVideoControl;

    public String getContent() {
        return mContent;
    }

    public String getInstallControl() {
        return mInstallControl;
    }

    public String getMarketControl() {
        return mMarketControl;
    }

    public String getMusicControl() {
        return mMusicControl;
    }

    public String getReaderControl() {
        return mReaderControl;
    }

    public String getVideoControl() {
        return mVideoControl;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setInstallControl(String installControl) {
        mInstallControl = installControl;
    }

    public void setMarketControl(String marketControl) {
        mMarketControl = marketControl;
    }

    public void setMusicControl(String musicControl) {
        mMusicControl = musicControl;
    }

    public void setReaderControl(String readerControl) {
        mReaderControl = readerControl;
    }

    public void setVideoControl(String videoControl) {
        mVideoControl = videoControl;
    }

    /**
     * Prints all six values on one line, with "null" shown for any field that was never set or was
     * absent from the JSON.
     */
    @Override
    public String toString() {
        return "content:" + mContent + ",musicControl:" + mMusicControl
                + ",mInstallControl:" + mInstallControl + ",mMarketControl:" + mMarketControl
                + ",mVideoControl:" + mVideoControl + ",mReaderControl:" + mReaderControl;
    }
}
