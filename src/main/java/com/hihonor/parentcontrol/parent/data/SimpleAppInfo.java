/*
 * Compact app entry passed between Android components as a Parcelable, built either from an
 * AppInfo or from a Parcel. It carries a package name, label, type, restricted minutes with an
 * on/off status, an optional batch of package names, a group edit flag and a sort order.
 * writeToParcel and the Parcel constructor share one field order, and the batch list crosses the
 * Parcel as a single comma-joined string.
 */
package com.hihonor.parentcontrol.parent.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.Arrays;
import java.util.List;

/**
 * SimpleAppInfo
 *
 */
public class SimpleAppInfo implements Parcelable {
    private String mPackageName;

    /**
     * When false, batch packages are neither written to a Parcel nor read back.
     */
    private boolean isBatch;

    private List<String> mBatchPackages;

    private String mLabel;

    private int mType;

    //minutes
    private int mRestrictedTimeMin;

    /**
     * Stored as 1 for on and 0 for off; isRestrictedTimeOn tests for 1.
     */
    private int mRestrictedTimeStatus;

    /**
     * group edit mode: true
     * normal mode: false
     */
    private boolean isGroupEditMode = false;

    private int mSortOrder = 0;

    /**
     * Reads in the exact order writeToParcel writes; a null Parcel is logged and leaves all fields
     * at their defaults.
     */
    protected SimpleAppInfo(Parcel in) {
        if (in == null) {
            Logger2.error("SimpleAppInfo", "SimpleAppInfo -> get null params");
            return;
        }
        this.mPackageName = in.readString();
        this.mLabel = in.readString();
        this.mType = in.readInt();
        this.mRestrictedTimeMin = in.readInt();
        this.mRestrictedTimeStatus = in.readInt();
        this.isBatch = in.readInt() == 1;
        String packageStr=in.readString();
        // Example: "a.b,c.d" becomes a two-item list; Arrays.asList gives a fixed-size list, so
        // items cannot be added or removed. When the guard fails, mBatchPackages stays null.
        if(isBatch && packageStr!=null && packageStr.length()!=0) {
            //in case "" to be split by ",", need to check blank
            mBatchPackages = Arrays.asList(packageStr.split(","));
        }
        this.isGroupEditMode = in.readInt() == 1;
        this.mSortOrder = in.readInt();
    }

    public List<String> getBatchPackages() {
        return mBatchPackages;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getRestrictedTimeMin() {
        return mRestrictedTimeMin;
    }

    public int getType() {
        return mType;
    }

    public boolean isGroupEditMode() {
        return isGroupEditMode;
    }

    public boolean isRestrictedTimeOn() {
        return mRestrictedTimeStatus == 1;
    }

    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    public void setBatchPackages(List<String> batchPackages) {
        mBatchPackages = batchPackages;
    }

    public void setGroupEditMode(boolean groupEditMode) {
        this.isGroupEditMode = groupEditMode;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public void setRestrictedTimeMin(int restrictedTimeMin) {
        this.mRestrictedTimeMin = restrictedTimeMin;
    }

    public void setRestrictedTimeStatus(boolean isOn) {
        if (isOn) {
            this.mRestrictedTimeStatus = 1;
        } else {
            this.mRestrictedTimeStatus = 0;
        }
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * mSortOrder is not included in this text.
     */
    @Override
    public String toString() {
        return "SimpleAppInfo{"
                + "mPackageName='" + mPackageName + '\''
                + ", isBatch=" + isBatch
                + ", mBatchPackages=" + mBatchPackages
                + ", mLabel='" + mLabel + '\''
                + ", mType=" + mType
                + ", mRestrictedTimeMin=" + mRestrictedTimeMin
                + ", mRestrictedTimeStatus=" + mRestrictedTimeStatus
                + ", isGroupEditMode=" + isGroupEditMode
                + '}';
    }

    /**
     * describeContents
     *
     * @return integer
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * to parcel
     *
     * @param out parcel
     * @param flags integer
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            Logger2.error("SimpleAppInfo", "writeToParcel -> get null params");
            return;
        }
        out.writeString(this.mPackageName);
        out.writeString(this.mLabel);
        out.writeInt(this.mType);
        out.writeInt(this.mRestrictedTimeMin);
        out.writeInt(this.mRestrictedTimeStatus);
        out.writeInt(isBatch?1:0);
        // Appends each name with a comma, then drops the last character: ["a.b", "c.d"] builds
        // "a.b,c.d," and writes "a.b,c.d". A non-batch or empty list writes "", which the reader
        // turns back into null.
        if (isBatch && mBatchPackages != null && mBatchPackages.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String batchPackage : mBatchPackages) {
                stringBuilder.append(batchPackage);
                stringBuilder.append(",");
            }
            String batchPackageString = stringBuilder.toString();
            out.writeString(batchPackageString
                    .substring(0 , batchPackageString.length() - 1 ));
        } else {
            out.writeString("");
        }
        out.writeInt(this.isGroupEditMode ? 1 : 0);
        out.writeInt(this.mSortOrder);
    }

    /**
     * PARCELABLE CREATOR
     *
     */
    public static final Creator<SimpleAppInfo> CREATOR = new Creator<SimpleAppInfo>() {
        @Override
        public SimpleAppInfo createFromParcel(Parcel in) {
            return new SimpleAppInfo(in);
        }

        @Override
        public SimpleAppInfo[] newArray(int size) {
            return new SimpleAppInfo[size];
        }
    };

    /**
     * Copies package, title, type and time-limit state; AppInfo's priority becomes the restricted
     * minutes and timeLimited becomes status 1 or 0. Batch, group edit and sort order keep their
     * defaults; a null AppInfo is logged and leaves every field at its default.
     */
    public SimpleAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            Logger2.error("SimpleAppInfo", "SimpleAppInfo -> get null params");
            return;
        }
        mPackageName = appInfo.getPackageName();
        mLabel = appInfo.getTitle().toString();
        mType = appInfo.getType();
        mRestrictedTimeMin = appInfo.getPriority();
        mRestrictedTimeStatus = appInfo.isTimeLimited() ? 1 : 0;
    }
}
