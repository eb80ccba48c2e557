/*
 * Row object for one phone usage record, tagged with table and column names, that can also cross
 * between Android components as a Parcelable. The usage values are kept as one text value in
 * timeString, produced by setTimeStringFromList. writeToParcel and the Parcel constructor must
 * handle the six fields in the same order, since a Parcel is read back in the order it was
 * written.
 */
package com.hihonor.parentcontrol.parent.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.json.GsonUtil;

import java.util.List;

/**
 * PhoneUsageTable
 *
 */
@TableName("phone_usage")
public class PhoneUsageTable implements Parcelable {

    @DbField("studentId")
    private String studentId;

    @DbField("deviceId")
    private String deviceId;

    @DbField("granularity")
    private int granularity;

    @DbField("cycleTime")
    private long cycleTime;

    @DbField("dataType")
    private String dataType;

    @DbField("timeString")
    private String timeString;

    public PhoneUsageTable() {
    }

    /**
     * Sets the key fields only; dataType and timeString stay null until their setters run.
     */
    public PhoneUsageTable(String studentId, String deviceId, int granularity, long cycleTime) {
        this.studentId = studentId;
        this.deviceId = deviceId;
        this.granularity = granularity;
        this.cycleTime = cycleTime;
    }

    /**
     * A null Parcel leaves every field at its default instead of failing.
     */
    protected PhoneUsageTable(Parcel in) {
        if (in != null) {
            this.studentId = in.readString();
            this.deviceId = in.readString();
            this.granularity = in.readInt();
            this.cycleTime = in.readLong();
            this.dataType = in.readString();
            this.timeString = in.readString();
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild single objects and arrays from a
     * Parcel.
     */
    public static final Creator<PhoneUsageTable> CREATOR = new Creator<PhoneUsageTable>() {
        @Override
        public PhoneUsageTable createFromParcel(Parcel in) {
            return new PhoneUsageTable(in);
        }

        @Override
        public PhoneUsageTable[] newArray(int size) {
            return new PhoneUsageTable[size];
        }
    };

    public long getCycleTime() {
        return cycleTime;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getGranularity() {
        return granularity;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setCycleTime(long cycleTime) {
        this.cycleTime = cycleTime;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * GsonUtil.toJson turns the list into text stored in timeString; the list itself is not kept,
     * so later changes to it are not reflected.
     */
    public void setTimeStringFromList(List<Long> midPhoneUsages) {
        this.timeString = GsonUtil.toJson(midPhoneUsages);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null Parcel makes the write a no-op.
        if (out != null) {
            out.writeString(this.studentId);
            out.writeString(this.deviceId);
            out.writeInt(granularity);
            out.writeLong(cycleTime);
            out.writeString(dataType);
            out.writeString(timeString);
        }
    }
}
