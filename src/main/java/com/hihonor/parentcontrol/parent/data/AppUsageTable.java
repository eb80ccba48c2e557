/*
 * Maps one row of the "app_usage" table, with each field bound to a named column through DbField.
 * The five-argument constructor fills student, device, package, cycle time and granularity; name,
 * description and timeString are set later through setters. timeString holds JSON text, which
 * setTimeList produces from a list of longs through GsonUtil. The object also passes through a
 * Parcel, written and read in one fixed field order.
 */
package com.hihonor.parentcontrol.parent.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

import java.util.List;

/**
 * AppUsageTable
 *
 */
@TableName("app_usage")
public class AppUsageTable implements Parcelable {
    private static final String TAG = "AppUsageTable";

    @DbField("studentId")
    private String studentId;

    @DbField("deviceId")
    private String deviceId;

    @DbField("granularity")
    private int granularity;

    @DbField("cycleTime")
    private long cycleTime;

    /**
     * The Java field is packageId but the column is named "package".
     */
    @DbField("package")
    private String packageId;

    @DbField("packageName")
    private String packageName;

    @DbField("packageDesc")
    private String packageDesc;

    /**
     * Holds the JSON form of a list of times, as written by setTimeList.
     */
    @DbField("timeString")
    private String timeString;

    public long getCycleTime() {
        return cycleTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getGranularity() {
        return granularity;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public String getPackageName() {
        return packageName;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public void setTimeList(List<Long> timeList) {
        // Overwrites any timeString set earlier with the JSON encoding of the list.
        this.timeString = GsonUtil.toJson(timeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing and only logs a warning.
        if (dest == null) {
            Logger2.warn(TAG, "writeToParcel ->> get invalid dest.");
            return;
        }
        // The write order must match the read order in the Parcel constructor. granularity comes
        // before cycleTime here, which differs from the five-argument constructor's parameter
        // order.
        dest.writeString(studentId);
        dest.writeString(deviceId);
        dest.writeInt(granularity);
        dest.writeLong(cycleTime);
        dest.writeString(packageId);
        dest.writeString(packageName);
        dest.writeString(packageDesc);
        dest.writeString(timeString);
    }

    /**
     * AppUsageTable
     *
     * @param studentId String
     * @param deviceId String
     * @param packageId String
     * @param cycleTime long
     * @param granularity int
     */
    public AppUsageTable(String studentId, String deviceId, String packageId, long cycleTime, int granularity) {
        // Parameter order is packageId, cycleTime, granularity, not the column or parcel order.
        // packageName, packageDesc and timeString stay null.
        this.studentId = studentId;
        this.deviceId = deviceId;
        this.packageId = packageId;
        this.cycleTime = cycleTime;
        this.granularity = granularity;
    }

    /**
     * Leaves every field at its default, to be filled through setters.
     */
    public AppUsageTable() {

    }

    protected AppUsageTable(Parcel in) {
        // With a null parcel all fields keep their defaults.
        if (in == null) {
            Logger2.warn(TAG, "writeToParcel ->> get invalid in.");
            return;
        }
        // Reads fields in exactly the order writeToParcel wrote them.
        studentId = in.readString();
        deviceId = in.readString();
        granularity = in.readInt();
        cycleTime = in.readLong();
        packageId = in.readString();
        packageName = in.readString();
        packageDesc = in.readString();
        timeString = in.readString();
    }

    public static final Creator<AppUsageTable> CREATOR = new Creator<AppUsageTable>() {
        @Override
        public AppUsageTable createFromParcel(Parcel in) {
            return new AppUsageTable(in);
        }

        @Override
        public AppUsageTable[] newArray(int size) {
            return new AppUsageTable[size];
        }
    };
}
