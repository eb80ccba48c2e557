/*
 * Gson model of a push message exchanged between parent and student sides. The command, the agree
 * answer, location, error and fail codes, sender and receiver identities, the strategy type and
 * key, and the per-category rating support and status flags are each mapped to a JSON key by
 * @SerializedName. Most values are kept as Strings, even yes/no ones such as isAgree, so callers
 * compare text rather than booleans. Two string forms exist: toDataMaskString, written for logs,
 * hides identities and coordinates, and toString prints more detail.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

public class PushMessageInfo {
    @SerializedName("command")
    @Expose
    private String mCommand;

    /**
     * Kept as a String, so a JSON boolean or number is read as text and compared as text.
     */
    @SerializedName("isAgree")
    @Expose
    private String mIsAgree;

    @SerializedName("latitude")
    @Expose
    private String mLatitude;

    @SerializedName("longitude")
    @Expose
    private String mLongitude;

    @SerializedName("errorCode")
    @Expose
    private String mErrorCode;

    @SerializedName("fromUserId")
    @Expose
    private String mFromUserId;

    private String mMyUserId;

    @SerializedName("fromUserName")
    @Expose
    private String mFromUsername;

    @SerializedName("fromNickName")
    @Expose
    private String mFromNickName;

    @SerializedName("failCommand")
    @Expose
    private String mFailCmd;

    @SerializedName("toUserId")
    @Expose
    private String mToUserId;

    @SerializedName("toUserName")
    @Expose
    private String mToUserName;

    /**
     * The long timeStamp key feeds this field. It reads 0 when absent, and toString and
     * toDataMaskString print that 0.
     */
    @SerializedName("timeStamp")
    @Expose
    private long mLocTimestamp;

    @SerializedName("strategyType")
    @Expose
    private String mStrategyType;

    @SerializedName("statesKey")
    @Expose
    private String mStatesKey;

    @SerializedName("pushCode")
    @Expose
    private String mPushCode;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Primitive boolean, so a message without this key reads false rather than null.
     */
    @SerializedName("usageInformationAccess")
    @Expose
    private boolean mUsageInformationAccess;

    @SerializedName("isSupportMarketRating")
    @Expose
    private String mIsSupportMarketRating;

    @SerializedName("isSupportVideoRating")
    @Expose
    private String mIsSupportVideoRating;

    @SerializedName("isSupportMusicRating")
    @Expose
    private String mIsSupportMusicRating;

    @SerializedName("isSupportReaderRating")
    @Expose
    private String mIsSupportReaderRating;

    /**
     * The five rating status fields have getters but no setters in this class, so their values
     * come only from deserialization.
     */
    @SerializedName("appRatingStatus")
    @Expose
    private String mAppRatingStatus;

    @SerializedName("hwMarketRatingStatus")
    @Expose
    private String mHwMarketRatingStatus;

    @SerializedName("videoRatingStatus")
    @Expose
    private String mVideoRatingStatus;

    @SerializedName("musicRatingStatus")
    @Expose
    private String mMusicRatingStatus;

    @SerializedName("readerRatingStatus")
    @Expose
    private String mReaderRatingStatus;

    /**
     * 此返回方法已经过日志脱敏，如果需要对struc梭形内的数据进行使用，请使用对应的get和set方法
     * @return 脱敏处理后的struc数据
     */
    public String toDataMaskString() {
        // True only when both coordinates are non-null; if only one is present it is still false.
        // The coordinates themselves are never printed here.
        boolean isContainLocation = (mLatitude != null && mLongitude != null);
        // Ids pass through maskId and names through maskName. The sender nick name and message are
        // left out. The five rating statuses are appended without labels, each after a full-width
        // comma, so they must be read by position.
        return "command: " + mCommand
            + ",isAgree: " + mIsAgree
            + ",isContainLocation: " + isContainLocation
            + ",errorCode: " + mErrorCode
            + ",fromUserId: " + StringMasker.maskId(mFromUserId)
            + ",fromUserName: " + StringMasker.maskName(mFromUsername)
            + ",toUserId: " + StringMasker.maskId(mToUserId)
            + ",toUserName: " + StringMasker.maskName(mToUserName)
            + ",pushCode: " + mPushCode
            + ",failCommand: " + mFailCmd
            + ",timeStamp: " + mLocTimestamp
            + ",strategyType: " + mStrategyType
            + ",stateKey: " + mStatesKey
            + ",usageInformationAccess: " + mUsageInformationAccess
            + ",mIsSupportMarketRating: " + mIsSupportMarketRating
            + ",mIsSupportVideoRating:" + mIsSupportVideoRating
            + ",mIsSupportMusicRating:" + mIsSupportMusicRating
            + ",mIsSupportReaderRating:" + mIsSupportReaderRating
            + "，" + mAppRatingStatus
            + "，" + mHwMarketRatingStatus
            + "，" + mVideoRatingStatus
            + "，" + mMusicRatingStatus
            + "，" + mReaderRatingStatus;
    }

    @Override
    public String toString() {
        // Unlike toDataMaskString, this prints raw latitude and longitude and unmasked sender and
        // receiver names and nick name, masking only the two user ids. It leaves out the message
        // and every rating field.
        return "command: " + mCommand
            + ",isAgree: " + mIsAgree
            + ",latitude: " + mLatitude
            + ",longitude: " + mLongitude
            + ",errorCode: " + mErrorCode
            + ",fromUserId: " + StringMasker.maskId(mFromUserId)
            + ",fromUserName: " + mFromUsername
            + ",fromNickName: " + mFromNickName
            + ",toUserId: " + StringMasker.maskId(mToUserId)
            + ",pushCode: " + mPushCode
            + ",toUserName: " + mToUserName
            + ",failCommand: " + mFailCmd
            + ",timeStamp: " + mLocTimestamp
            + ",strategyType: " + mStrategyType
            + ",usageInformationAccess: " + mUsageInformationAccess
            + ",stateKey: " + mStatesKey;
    }

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        this.mCommand = command;
    }

    public String getIsAgree() {
        return mIsAgree;
    }

    public void setIsAgree(String isAgree) {
        this.mIsAgree = isAgree;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getFromUserId() {
        return mFromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.mFromUserId = fromUserId;
    }

    /**
     * The getter is spelled getFromUsername while its setter is setFromUserName, and both use the
     * same field.
     */
    public String getFromUsername() {
        return mFromUsername;
    }

    public void setFromUserName(String fromUsername) {
        this.mFromUsername = fromUsername;
    }

    public String getFromNickName() {
        return mFromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.mFromNickName = fromNickName;
    }

    public String getToUserId() {
        return mToUserId;
    }

    public void setToUserId(String toUserId) {
        this.mToUserId = toUserId;
    }

    public String getToUserName() {
        return mToUserName;
    }

    public void setToUserName(String toUserName) {
        this.mToUserName = toUserName;
    }

    public void setPushCode(String pushCode) {
        this.mPushCode = pushCode;
    }

    public String getPushCode() {
        return mPushCode;
    }

    public long getLocTimestamp() {
        return mLocTimestamp;
    }

    public void setLocTimestamp(long locTimestamp) {
        this.mLocTimestamp = locTimestamp;
    }

    public String getStrategyType() {
        return mStrategyType;
    }

    public void setStrategyType(String type) {
        this.mStrategyType = type;
    }

    public String getStatesKey() {
        return mStatesKey;
    }

    public void setStatesKey(String statesKey) {
        this.mStatesKey = statesKey;
    }

    public boolean isUsageInformationAccess() {
        return mUsageInformationAccess;
    }

    public void setUsageInformationAccess(boolean usageInformationAccess) {
        this.mUsageInformationAccess = usageInformationAccess;
    }

    public String getIsSupportMarketRating() {
        return mIsSupportMarketRating;
    }

    public void setIsSupportMarketRating(String isSupportMarketRating) {
        this.mIsSupportMarketRating = isSupportMarketRating;
    }

    public String getIsSupportVideoRating() {
        return mIsSupportVideoRating;
    }

    public void setIsSupportVideoRating(String isSupportVideoRating) {
        this.mIsSupportVideoRating = isSupportVideoRating;
    }

    public String getIsSupportMusicRating() {
        return mIsSupportMusicRating;
    }

    public void setIsSupportMusicRating(String isSupportMusicRating) {
        this.mIsSupportMusicRating = isSupportMusicRating;
    }

    public String getIsSupportReaderRating() {
        return mIsSupportReaderRating;
    }

    public void setIsSupportReaderRating(String isSupportReaderRating) {
        this.mIsSupportReaderRating = isSupportReaderRating;
    }

    public String getAppRatingStatus() {
        return mAppRatingStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getHwMarketRatingStatus() {
        return mHwMarketRatingStatus;
    }

    public String getVideoRatingStatus() {
        return mVideoRatingStatus;
    }

    public String getMusicRatingStatus() {
        return mMusicRatingStatus;
    }

    public String getReaderRatingStatus() {
        return mReaderRatingStatus;
    }

    /**
     * Set locally, not from JSON (see the field), so it is null on a freshly parsed message until
     * a caller assigns it.
     */
    public void setMyUserId(String userId) {
        mMyUserId = userId;
    }

    public String getMyUserId() {
        return mMyUserId;
    }
}
