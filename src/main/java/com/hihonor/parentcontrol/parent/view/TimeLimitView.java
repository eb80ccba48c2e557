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
     * Shows the bound account name.
     *
     * @param name name
     */
    void showBindAccount(String name);

    /**
     * Shows the bind result.
     *
     * @param resultCode result code
     */
    void showBindResult(int resultCode);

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
