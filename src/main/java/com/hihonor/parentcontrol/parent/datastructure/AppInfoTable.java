/*
 * Holds one app record for a student's device in three forms. It is a row of the "app_list" table,
 * with columns bound through @TableName and @DbField. It is a Gson object for the fields marked
 * @Expose, and a Parcelable passed between Android components. The student and device IDs have no
 * @Expose, so a Gson instance that requires @Expose leaves them out of JSON, while the database
 * row and the parcel still carry them. writeToParcel and the Parcel constructor must handle the
 * eight fields in the same order.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

/**
 * App information entity
 */
@TableName(AppInfoTable.TABLE_NAME)
public class AppInfoTable implements Parcelable {
    private static final String TAG = "AppInfoTable";

    /** 表名 */
    public static final String TABLE_NAME = "app_list";

    /** 表格的“学生ID”列 */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /** 表格的“设备ID”列 */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /** 表格的“应用包名”列 */
    public static final String COLUMN_PACKAGE = "package";

    /** 表格的“应用名称”列 */
    public static final String COLUMN_PACKAGE_NAME = "packageName";

    /** 表格的“应用描述”列 */
    public static final String COLUMN_PACKAGE_DESC = "packageDesc";

    /** 表格的“更新时间”列 */
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /** 表格的“应用图标”列 */
    public static final String COLUMN_ICON = "icon";

    /** 表格的“状态”列 */
    public static final String COLUMN_STATUS = "status";

    /**
     * 学生ID
     */
    @DbField(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 设备ID
     */
    @DbField(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * 包名
     */
    @Expose
    @SerializedName("package")
    @DbField(COLUMN_PACKAGE)
    private String mPackage;

    /**
     * 应用名称
     */
    @Expose
    @SerializedName("packageName")
    @DbField(COLUMN_PACKAGE_NAME)
    private String mPackageName;

    /**
     * 应用描述
     */
    @Expose
    @SerializedName("packageDesc")
    @DbField(COLUMN_PACKAGE_DESC)
    private String mPackageDesc;

    /**
     * 更新时间
     */
    @Expose
    @SerializedName("updateTime")
    @DbField(COLUMN_UPDATE_TIME)
    private long mUpdateTime;

    /**
     * 应用程序图标
     */
    @Expose
    @SerializedName("icon")
    @DbField(COLUMN_ICON)
    private byte[] mIcon;

    /**
     * 状态
     */
    @Expose
    @SerializedName("status")
    @DbField(COLUMN_STATUS)
    private int mStatus;

    /**
     * Leaves every field at null or zero until the setters fill it.
     */
    public AppInfoTable() {}

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this record
     * and in anything it later writes.
     */
    public byte[] getIcon() {
        return mIcon;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getPackageDesc() {
        return mPackageDesc;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setIcon(byte[] icon) {
        mIcon = icon;
    }

    /**
     * Stores into mPackage, which is the value under the column and JSON key "package"; the
     * separate "packageName" value is set by setPackageName.
     */
    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    public void setPackageDesc(String packageDesc) {
        mPackageDesc = packageDesc;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    /**
     * Prints package, name, description and status only; the IDs, update time and icon bytes are
     * not part of the text.
     */
    @Override
    public String toString() {
        return "package:" + mPackage
                + ", packageName:" + mPackageName
                + ", desc:" + mPackageDesc
                + ", status:" + mStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        // The order here is the wire format: five strings (student ID, device ID, package, name,
        // description), then the long update time, the length-prefixed icon array and the int
        // status. The Parcel constructor reads them back in exactly this order, so reordering or
        // inserting on one side alone shifts every later value.
        dest.writeString(mStudentId);
        dest.writeString(mDeviceId);
        dest.writeString(mPackage);
        dest.writeString(mPackageName);
        dest.writeString(mPackageDesc);
        dest.writeLong(mUpdateTime);
        dest.writeByteArray(mIcon);
        dest.writeInt(mStatus);
    }

    /**
     * Returns 0 because the parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected AppInfoTable(Parcel in) {
        // A null parcel leaves the object with all fields at null or zero.
        if (in == null) {
            return;
        }
        mStudentId = in.readString();
        mDeviceId = in.readString();
        mPackage = in.readString();
        mPackageName = in.readString();
        mPackageDesc = in.readString();
        mUpdateTime = in.readLong();
        // reads the length written by writeByteArray together with the bytes; null stays null
        mIcon = in.createByteArray();
        // Status is read last, matching its position after the icon array in writeToParcel.
        mStatus = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel through
     * the protected constructor; newArray only allocates an empty typed array of the given size.
     */
    public static final Creator<AppInfoTable> CREATOR = new Creator<AppInfoTable>() {
        @Override
        public AppInfoTable createFromParcel(Parcel in) {
            return new AppInfoTable(in);
        }

        @Override
        public AppInfoTable[] newArray(int size) {
            return new AppInfoTable[size];
        }
    };
}
