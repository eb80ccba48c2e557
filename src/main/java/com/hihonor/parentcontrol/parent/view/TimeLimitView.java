package com.hihonor.parentcontrol.parent.view;

/**
 * Set time limit.
 *
 */
public interface TimeLimitView extends BaseView {
    /**
     * valid string.
     *
     * @param start string
     * @param end string
     * @return true/false
     */
    boolean isValid(String start, String end);

    /**
     * show record.
     *
     * @param record record
     */
    void showName(String record);

    /**
     * Shows a count.
     *
     * @param list count
     */
    void showCount(int list);

    /**
     * duration.
     *
     * @param duration duration
     */
    void setDuration(long duration);

    /**
     * To refresh data.
     */
    void refresh();
}
