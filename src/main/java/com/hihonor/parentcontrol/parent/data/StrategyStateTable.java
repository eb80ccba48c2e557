/*
 * Maps one row of the strategy_result table to an object: @TableName names the table and each
 * field's @DbField names its column. The empty constructor plus setters allow a row to be filled
 * field by field, while the five-argument constructor builds a complete row at once. toString is
 * the one method with logic, masking the identifying IDs before they reach a log.
 */
package com.hihonor.parentcontrol.parent.data;

import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

@TableName("strategy_result")
public class StrategyStateTable {
    // 代表本地数据库中的strategy_result表
    @DbField("parentId")
    private String parentId;  // 家长ID

    @DbField("studentId")
    private String studentId; // 孩子ID

    @DbField("deviceId")
    private String deviceId;  // 子设备ID

    @DbField("strategyType")
    private String strategyType;  // 策略类型

    @DbField("saveResult")
    private int saveResult;  // 保存结果

    public StrategyStateTable() {
    }

    /**
     * Arguments follow the column order parentId, studentId, deviceId, strategyType, saveResult,
     * and each is stored as passed with no checks.
     */
    public StrategyStateTable(String parentId, String studentId, String deviceId, String strategyType, int saveResult) {
        this.parentId = parentId;
        this.studentId = studentId;
        this.deviceId = deviceId;
        this.strategyType = strategyType;
        this.saveResult = saveResult;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getParentId() {
        return parentId;
    }

    public int getSaveResult() {
        return saveResult;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSaveResult(int saveResult) {
        this.saveResult = saveResult;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public String toString() {
        // Only parentId and studentId go through StringMasker.mask; strategyType and saveResult
        // print as they are, and deviceId is not included at all.
        return "StrategyStateTable{"
            + "mParentId='"
            + StringMasker.mask(parentId)
            + '\''
            + ", mStudentId='"
            + StringMasker.mask(studentId)
            + '\''
            + ", mStrategyType='"
            + strategyType
            + '\''
            + ", mSaveResult="
            + saveResult
            + '}';
    }
}
