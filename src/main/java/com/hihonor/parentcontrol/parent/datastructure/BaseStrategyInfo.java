/*
 * Holds the header shared by control-policy payloads: child and parent user IDs and a device ID,
 * serialized as childUserId, parentUserId and deviceId. Subclasses add their own policy lists on
 * top, and initStrategyHead sets all three header fields in one call.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * Control policy information base class
 */
public class BaseStrategyInfo {
    private static final String TAG = "BaseStrategyInfo";

    @Expose
    @SerializedName("childUserId")
    private String mChildUserId;

    @Expose
    @SerializedName("parentUserId")
    private String mParentUserId;

    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    public String getChildUserId() {
        return mChildUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getParentUserId() {
        return mParentUserId;
    }

    /**
     * Initialize control policy header information
     *
     * @param childId  child user id
     * @param parentId parent user id
     * @param deviceId device id
     */
    public void initStrategyHead(String childId, String parentId, String deviceId) {
        // Each setter overwrites unconditionally, so a null argument clears a value set earlier.
        setChildUserId(childId);
        setParentUserId(parentId);
        setDeviceId(deviceId);
    }

    public void setChildUserId(String child) {
        this.mChildUserId = child;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setParentUserId(String parent) {
        this.mParentUserId = parent;
    }

    @Override
    public String toString() {
        // Both user IDs pass through StringMasker.maskId before printing, and the device ID is
        // left out. Subclasses that override toString without calling super print no header at
        // all.
        return "childUserId:" + StringMasker.maskId(mChildUserId)
                + ", parentUserId" + StringMasker.maskId(mParentUserId);
    }
}
