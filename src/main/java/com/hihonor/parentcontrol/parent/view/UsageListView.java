package com.hihonor.parentcontrol.parent.view;

import java.util.List;

import com.hihonor.parentcontrol.parent.data.FunctionItem;

/**
 * Application usage list.
 *
 */
public interface UsageListView extends BaseView {
    /**
     * Show merge list.
     *
     * @param functions function items.
     * @param limits limit items.
     * @param isReal is real
     */
    void showMergedList(List<FunctionItem> functions, List<FunctionItem> limits, boolean isReal);

    /**
     * Show usage list.
     *
     * @param date date.
     * @param day day.
     * @param items items.
     */
    void showUsageList(int date, int day, List<FunctionItem> items);

    /**
     * Show record.
     *
     * @param item function items.
     */
    void showRecords(List<FunctionItem> item);
}
