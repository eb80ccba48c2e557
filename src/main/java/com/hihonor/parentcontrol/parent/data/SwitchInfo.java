/*
 * Maps one row of the switch_info table to an object, naming the table with @TableName and each
 * column with a field's @DbField. A row ties one configuration item (switchType) and its on/off
 * state (switchOption) to a parent, a child and a child device. All five fields are plain strings
 * with getters and setters, so the class itself does no parsing or checks.
 */
package com.hihonor.parentcontrol.parent.data;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

@TableName("switch_info")
public class SwitchInfo {
    // 代表本地数据库中的switch_info表

    @DbField("parentId")
    private String parentId; // 家长ID

    @DbField("studentId")
    private String studentId; // 孩子ID

    @DbField("deviceId")
    private String deviceId; // 子设备ID

    @DbField("switchType")
    private String switchType; // 配置项名称

    @DbField("switchOption")
    private String switchOption; // 配置的开关状态

    /**
     * Leaves every field null so a row can be filled through the setters.
     */
    public SwitchInfo() {
    }

    /**
     * switchOption is kept as a String, so whatever state text the caller passes is stored
     * unchanged.
     */
    public SwitchInfo(String parentId, String studentId, String deviceId, String switchType, String switchOption) {
        this.parentId = parentId;
        this.studentId = studentId;
        this.deviceId = deviceId;
        this.switchType = switchType;
        this.switchOption = switchOption;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getSwitchOption() {
        return switchOption;
    }

    public String getSwitchType() {
        return switchType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setSwitchOption(String switchOption) {
        this.switchOption = switchOption;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }
}
