/*
 * Row object for rating settings, tagged with a table name and per-field column names, with a
 * getter and setter for every field. All nine values are kept as strings exactly as set, with no
 * parsing or checks here, and the no-argument constructor plus setters is the only way to fill an
 * instance.
 */
package com.hihonor.parentcontrol.parent.data;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

/**
 * RatingInfo
 *
 */
@TableName("rating_info")
public class RatingInfo {
    /**
     * Market, video, music and reader each have a rating field paired with a SupportRating field;
     * installRating has no such pair.
     */
    @DbField("marketRating")
    private String marketRating;

    @DbField("installRating")
    private String installRating;

    @DbField("readerRating")
    private String readerRating;

    @DbField("videoRating")
    private String videoRating;

    @DbField("musicRating")
    private String musicRating;

    @DbField("marketSupportRating")
    private String marketSupportRating;

    @DbField("videoSupportRating")
    private String videoSupportRating;

    @DbField("musicSupportRating")
    private String musicSupportRating;

    @DbField("readerSupportRating")
    private String readerSupportRating;

    /**
     * Leaves every field null until its setter runs.
     */
    public RatingInfo() {
        // default constructor
    }

    public String getInstallRating() {
        return installRating;
    }

    public String getMarketRating() {
        return marketRating;
    }

    public String getMarketSupportRating() {
        return marketSupportRating;
    }

    public String getMusicSupportRating() {
        return musicSupportRating;
    }

    public String getReaderSupportRating() {
        return readerSupportRating;
    }

    public String getVideoSupportRating() {
        return videoSupportRating;
    }

    public String getMusicRating() {
        return musicRating;
    }

    public String getReaderRating() {
        return readerRating;
    }

    public String getVideoRating() {
        return videoRating;
    }

    public void setInstallRating(String installRating) {
        this.installRating = installRating;
    }

    public void setMarketRating(String marketRating) {
        this.marketRating = marketRating;
    }

    public void setMarketSupportRating(String marketSupportRating) {
        this.marketSupportRating = marketSupportRating;
    }

    public void setMusicSupportRating(String musicSupportRating) {
        this.musicSupportRating = musicSupportRating;
    }

    public void setReaderSupportRating(String readerSupportRating) {
        this.readerSupportRating = readerSupportRating;
    }

    public void setVideoSupportRating(String videoSupportRating) {
        this.videoSupportRating = videoSupportRating;
    }

    public void setMusicRating(String musicRating) {
        this.musicRating = musicRating;
    }

    public void setReaderRating(String readerRating) {
        this.readerRating = readerRating;
    }

    public void setVideoRating(String videoRating) {
        this.videoRating = videoRating;
    }
}
