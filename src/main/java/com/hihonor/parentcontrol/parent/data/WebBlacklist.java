/*
 * Maps one row of the web_blacklist table, a blocked domain set for a child, using @TableName for
 * the table and @DbField for each column. Implementing BaseColumns only brings in the standard _ID
 * and _COUNT column-name constants; no id field is stored. setDeviceId and setId accept a value
 * and discard it.
 */
package com.hihonor.parentcontrol.parent.data;

import android.provider.BaseColumns;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

@TableName("web_blacklist")
public class WebBlacklist implements BaseColumns {
    // 保存子设备所配置的网址黑名单信息
    @DbField("createTime")
    private String createTime; // 创建时间

    @DbField("parentId")
    private String parentId; // 家长ID

    @DbField("studentId")
    private String studentId; // 孩子ID

    @DbField("domain")
    private String domain; // 域名

    public WebBlacklist() {
    }

    /**
     * createTime is left null here; it is set only through setCreateTime.
     */
    public WebBlacklist(String parentId, String studentId, String domain) {
        this.parentId = parentId;
        this.studentId = studentId;
        this.domain = domain;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDomain() {
        return domain;
    }

    public String getParentId() {
        return parentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    // 空实现，不保存该值
    public void setDeviceId(String deviceId) {
    }

    // 空实现，不保存该值
    public void setId(int id) {
    }
}
