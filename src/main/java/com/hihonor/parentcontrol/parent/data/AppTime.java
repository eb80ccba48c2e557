/*
 * Row object for one app's usage limit: the class carries a table name and each field a column
 * name, and CONTENT_URI gives the matching content-provider address. The two-argument constructor
 * builds a new entry with default limits for a package and child id, while the no-argument one
 * leaves every field at its Java default for filling through setters.
 */
package com.hihonor.parentcontrol.parent.data;

import android.net.Uri;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

/**
 * AppTime
 *
 */
@TableName("app_time")
public class AppTime {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.hihonor.parentcontrol.parent/app_time");

    @DbField("status")
    private int status;

    @DbField("package_name")
    private String packageName;

    @DbField("usage_date")
    private String usageDate;

    @DbField("time_usage")
    private int timeUsage;

    @DbField("day")
    private String day;

    @DbField("time_total")
    private int timeTotal;

    @DbField("type")
    private int type;

    @DbField("group_id")
    private int groupId = 0;

    @DbField("studentId")
    private String studentId;

    // constructor
    public AppTime() {
    }

    /**
     * Stamps usageDate with the current date-time string from TimeUtils and sets defaults:
     * timeUsage 0, all seven day numbers in day, timeTotal 30, type 1 and status 0, so
     * isStatusActive returns false until status is set to 1.
     */
    public AppTime(String packageName, String childUserId) {
        this.studentId = childUserId;
        this.packageName = packageName;
        this.usageDate = TimeUtils.getCurrentDateTimeString();
        this.timeUsage = 0;
        this.day = "1,2,3,4,5,6,7";
        this.timeTotal = 30;
        this.status = 0;
        this.type = 1;
    }

    public String getDay() {
        return day;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public String getStudentId() {
        return studentId;
    }

    public int getTimeTotal() {
        return timeTotal;
    }

    public int getTimeUsage() {
        return timeUsage;
    }

    public int getType() {
        return type;
    }

    public String getUsageDate() {
        return usageDate;
    }

    /**
     * Only status 1 counts as active; 0 or any other value reads as inactive.
     */
    public boolean isStatusActive() {
        return status == 1;
    }

    /**
     * setDay
     *
     * @param day string "1,2,4"
     */
    public void setDay(String day) {
        this.day = day;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTimeTotal(int timeTotal) {
        this.timeTotal = timeTotal;
    }

    public void setTimeUsage(int timeUsage) {
        this.timeUsage = timeUsage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsageDate(String usageDate) {
        this.usageDate = usageDate;
    }

    /**
     * studentId and type are left out of this text.
     */
    @Override
    public String toString() {
        return "AppTime{"
                + "mStatus=" + status
                + ", mPackageName='" + packageName + '\''
                + ", mUsageDate='" + usageDate + '\''
                + ", mTimeUsage=" + timeUsage
                + ", mDay='" + day + '\''
                + ", mTimeTotal=" + timeTotal
                + ", mGroupId=" + groupId
                + '}';
    }
}
