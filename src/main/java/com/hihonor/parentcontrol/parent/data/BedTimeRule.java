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

    /**
     * Defaults of 0 and 1 are kept only when the parcel constructor gets a null parcel. The public
     * constructor sets both values.
     */
    private int startTime = 0;

    private int endTime = 1;

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    protected BedTimeRule(Parcel in) {
        if (in == null) {
            Logger2.error(TAG, "BedTimeRule -> get null params");
            return;
        }
        // ruleType, hour and minute are set only here, so objects built with the public
        // constructor keep them at 0.
        ruleType = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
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
        // This write order must match the read order in the Parcel constructor.
        parcel.writeInt(ruleType);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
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

    public BedTimeRule(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
