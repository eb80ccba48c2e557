/*
 * Row object for a named daily time rule, tagged with table and column names and addressed through
 * CONTENT_URI. It can be filled from a DailyTimeRule, which supplies the rule content, while the
 * ids and the device id come through setters.
 */
package com.hihonor.parentcontrol.parent.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

/**
 * TimeRuleTable
 *
 */
@TableName("time_rules")
public class TimeRuleTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.hihonor.parentcontrol.parent/time_rules");

    /**
     * Starts at 0 until setId is called.
     */
    @DbField("id")
    private int id = 0;

    @DbField("parent_id")
    private String parentId;

    @DbField("student_id")
    private String studentId;

    @DbField("rule_name")
    private String ruleName;

    @DbField("days")
    private String days;

    @DbField("total_time")
    private int totalTime;

    @DbField("device_id")
    private String deviceId;

    public TimeRuleTable() {

    }

    /**
     * Copies only rule name, days and total time; id stays 0 and parent, student and device ids
     * stay null. A null rule leaves every field at its default.
     */
    public TimeRuleTable(DailyTimeRule dailyTimeRule) {
        if (dailyTimeRule != null) {
            this.ruleName = dailyTimeRule.getRuleName();
            this.days = dailyTimeRule.getDays();
            this.totalTime = dailyTimeRule.getTotalTime();
        }
    }

    public String getDays() {
        return days;
    }

    public int getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getStudentId() {
        return studentId;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    // intentionally does nothing
    public void setExtraInfo(String extraInfo) {
    }
}
