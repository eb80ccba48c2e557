/*
 * Holds the display state of a page: status, level, title, summary and whether it can be clicked.
 * copyFrom fills all five from a SignRecord, and the setters can then change status, summary and
 * enabled one by one.
 */
package com.hihonor.parentcontrol.parent.state;

import com.hihonor.parentcontrol.parent.sign.SignRecord;

/**
 * 页面状态实体
 *
 */
public class ParentState {

    // 页面状态
    private int status;

    // 页面档位
    private int level;

    // 页面标题
    private String title;

    // 页面提示语
    private String summary;

    // 是否可点击
    private boolean enabled;

    /**
     * 依据签约信息复制数据
     *
     * @param signRecord 签约信息
     */
    public void copyFrom(SignRecord signRecord) {
        // A null record leaves every field as it was.
        if (signRecord == null) {
            return;
        }
        // Agree type becomes the status, country the title, language the summary, the agreed flag
        // the enabled state, and branch id the level.
        status = signRecord.getAgreeType();
        title = signRecord.getCountry();
        summary = signRecord.getLanguage();
        enabled = signRecord.isAgreed();
        level = signRecord.getBranchId();
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
