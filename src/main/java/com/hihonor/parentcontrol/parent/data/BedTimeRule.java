/*
 * Carries a bedtime rule's type, hour, minute and two status values, and passes them through a
 * Parcel. The public constructor sets only the two status values; ruleType, hour and minute get
 * values only when read from a parcel. saturationStatus defaults to 0 and appLimitStatus to 1.
 */
package com.hihonor.parentcontrol.parent.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * BedTimeRule
 *
 */
public class BedTimeRule implements Parcelable {
    private static final String TAG = "BedTimeRule";

    private int ruleType;

    private int hour;

    private int minute;

    private int saturationStatus = 0;

    private int appLimitStatus = 1;

    public int getAppLimitStatus() {
        return appLimitStatus;
    }

    public int getSaturationStatus() {
        return saturationStatus;
    }

    protected BedTimeRule(Parcel in) {
        // With a null parcel, ruleType, hour and minute stay 0, and the statuses keep their
        // defaults of 0 and 1.
        if (in == null) {
            Logger2.error(TAG, "BedTimeRule -> get null params");
            return;
        }
        ruleType = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        saturationStatus = in.readInt();
        appLimitStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            Logger2.error(TAG, "writeToParcel -> get null params");
            return;
        }
        // The write order must match the reads in the Parcel constructor.
        parcel.writeInt(ruleType);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        parcel.writeInt(saturationStatus);
        parcel.writeInt(appLimitStatus);
    }

    public static final Creator<BedTimeRule> CREATOR = new Creator<BedTimeRule>() {
        @Override
        public BedTimeRule createFromParcel(Parcel parcel) {
            return new BedTimeRule(parcel);
        }

        @Override
        public BedTimeRule[] newArray(int size) {
            return new BedTimeRule[size];
        }
    };

    public BedTimeRule(int saturationStatus, int appLimitStatus) {
        // ruleType, hour and minute stay 0 when this constructor is used.
        this.saturationStatus = saturationStatus;
        this.appLimitStatus = appLimitStatus;
    }
}
