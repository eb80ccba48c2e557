/*
 * Maps a row of the group_info table to an object through the TableName and DbField annotations,
 * and carries the group between processes as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order. compareTo sorts groups by type first and then by time or by
 * name, with names compared through a shared Collator. packageNames has no DbField annotation; the
 * Parcel, the four-argument constructor and setPackageNames set it.
 */
package com.hihonor.parentcontrol.parent.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.apptime.ManageAppHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Group_info表数据映射
 */
@TableName("group_info")
public class GroupInfo implements Parcelable, Comparable<GroupInfo> {
    /**
     * Parcelable构造器
     */
    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * group_info内容提供者URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.hihonor.parentcontrol.parent/group_info");

    private static final String TAG = "GroupInfo";

    private static final int DEFAULT_TIME_30MIN = 30;

    /**
     * Default-locale Collator shared by every GroupInfo for compareByName.
     */
    private static Collator collator = Collator.getInstance();

    @DbField("deviceId")
    private String deviceId;

    @DbField("studentId")
    private String studentId;

    @DbField("group_name")
    private String groupName;

    @DbField("group_id")
    private int groupId;

    /**
     * 类型，默认为0．
     * 默认排序优先级 类型1>类型2>类型3>类型0
     * 类型1根据时间排序，时间相同时用GroupName比较，
     * 其他类型与同类型比较时用GroupName比较
     */
    @DbField("type")
    private int type = 0;
    /**
     * Starts at DEFAULT_TIME_30MIN (30) until set; compareTo uses it to order type 1 groups.
     */
    @DbField("time")
    private int time = DEFAULT_TIME_30MIN;
    private List<String> packageNames = new ArrayList<>(0);

    /**
     * 构造方法
     */
    public GroupInfo() {
    }

    /**
     * Compares the values ManageAppHelper.getPinyinFromName returns for both names, using the
     * collator. An empty value for this group gives 0. An empty value only for the other group
     * gives -1, which puts this group first. A null other group gives 0.
     */
    private int compareByName(GroupInfo other) {
        if (other == null) {
            return 0;
        }
        CharSequence curPinyin = ManageAppHelper.getPinyinFromName(this.groupName);
        if (curPinyin == null || curPinyin.length() == 0) {
            return 0;
        }
        CharSequence otherPinyin = ManageAppHelper.getPinyinFromName(other.groupName);
        if (otherPinyin == null || otherPinyin.length() == 0) {
            return -1;
        }
        return collator.compare(curPinyin, otherPinyin);
    }

    /**
     * A type 2 group sorts after type 1 and before types 3 and 0, by name among type 2, and as 0
     * against any other type.
     */
    private int compareForType2(GroupInfo other) {
        if (isType1(other)) {
            return 1;
        } else if (isType2(other)) {
            return compareByName(other);
        } else if (isType3(other)) {
            return -1;
        } else if (isType0(other)) {
            return -1;
        }
        return 0;
    }

    /**
     * A type 3 group sorts after types 1 and 2 and before type 0, by name among type 3, and as 0
     * against any other type.
     */
    private int compareForType3(GroupInfo other) {
        if (isType2(other) || isType1(other)) {
            return 1;
        } else if (isType3(other)) {
            return compareByName(other);
        } else if (isType0(other)) {
            return -1;
        }
        return 0;
    }

    /**
     * Type 1 groups sort before every other type. Among themselves the smaller time comes first,
     * so 30 sorts before 60, and equal times fall back to the name.
     */
    private int compareForType1(GroupInfo other) {
        if (isType1(other)) {
            // 按时间升序排序，时间相同时按名称比较
            if (this.time == other.time) {
                return compareByName(other);
            } else if (this.time > other.time) {
                return 1;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Type 0 sorts after every other type, including types outside 0 to 3; among type 0 the name
     * decides.
     */
    private int compareForType0(GroupInfo other) {
        if (isType0(other)) {
            return compareByName(other);
        } else {
            return 1;
        }
    }

    private boolean isType2(GroupInfo other) {
        return other.getType() == 2;
    }

    private boolean isType3(GroupInfo other) {
        return other.getType() == 3;
    }

    private boolean isType1(GroupInfo other) {
        return other.getType() == 1;
    }

    private boolean isType0(GroupInfo other) {
        return other.getType() == 0;
    }

    /**
     * A null other group or a null name on either side compares as 0. When this group's type is
     * outside 0 to 3, only names are compared.
     */
    @Override
    public int compareTo(GroupInfo another) {
        if (another == null) {
            return 0;
        }
        if (another.getGroupName() == null || this.groupName == null) {
            return 0;
        }
        if (isType1(this)) {
            return compareForType1(another);
        } else if (isType2(this)) {
            return compareForType2(another);
        } else if (isType3(this)) {
            return compareForType3(another);
        } else if (isType0(this)) {
            return compareForType0(another);
        }
        return compareByName(another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * equals and hashCode are identity-based, so two groups with the same id and name are distinct
     * objects to collections.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public String getStudentId() {
        return studentId;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GroupInfo{" + "mGroupId=" + groupId + ", mGroupName='" + groupName + '\'' + ", mType=" + type
            + ", mTime=" + time + ", mPackageNames=" + packageNames + '}';
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPackageNames(List<String> apps) {
        this.packageNames = apps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger2.error(TAG, "writeToParcel -> get null params");
            return;
        }
        // This order must match the Parcel constructor, which reads the package names back with
        // createStringArrayList.
        dest.writeString(this.studentId);
        dest.writeString(this.deviceId);
        dest.writeInt(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.type);
        dest.writeInt(this.time);
        dest.writeStringList(this.packageNames);
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 构造函数
     *
     * @param name 分组名称
     * @param type 分组类型
     * @param time 默认日限时长
     * @param packageNames 分组中应用
     */
    public GroupInfo(String name, int type, int time, List<String> packageNames) {
        // studentId, deviceId and groupId are not set here and keep their defaults of null, null
        // and 0.
        this.groupName = name;
        this.type = type;
        this.time = time;
        this.packageNames = packageNames;
    }

    protected GroupInfo(Parcel in) {
        // A null Parcel leaves an empty name, type 0, time 30 and an empty package list.
        if (in == null) {
            Logger2.error(TAG, "GroupInfo -> get null params");
            this.groupName = "";
            return;
        }
        this.studentId = in.readString();
        this.deviceId = in.readString();
        this.groupId = in.readInt();
        this.groupName = in.readString();
        this.type = in.readInt();
        this.time = in.readInt();
        this.packageNames = in.createStringArrayList();
    }
}
