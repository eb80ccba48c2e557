/*
 * Shows a ranked list of app usage records for the range picked in the base fragment, using data
 * from a UsageStatEvent passed to setEvent. refreshData picks the list for the range code, wraps
 * it in a new AppStatAdapter, installs it and asks the base class to show either the list or the
 * empty view. setRankType must come before setEvent, because setEvent maps rank type 100 to range
 * 0 and 101 to range 2 before refreshing. refreshUsageIcon updates one row in place once its icon
 * is ready.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.event.UsageStatEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.adapter.AppStatAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage ranking for display applications
 */
public class AppUsageRankFragment extends BaseAppUsageFragment {
    private static final String TAG = "AppUsageRankFragment";

    /**
     * Define the list used to mount all application usage status information
     */
    private List<AppUsageInfo> usageList = new ArrayList<>();

    /**
     * Adapter
     */
    private AppStatAdapter usageAdapter;

    /**
     * Stays null until setEvent runs, so getListByButton returns empty lists and the first refresh
     * from the base view setup shows the empty view after its delay.
     */
    private UsageStatEvent usageEvent;

    private int rankType;

    /**
     * Static fragment constructor name
     *
     * @return a new instance
     */
    public static AppUsageRankFragment newInstance() {
        AppUsageRankFragment fragment = new AppUsageRankFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        Logger2.info(TAG, "create new instance");
        return fragment;
    }

    /**
     * 刷新界面
     *
     * @param dateRangeCode 0为当天，1为昨天，2为近7天
     * @param timeDelayed timeDelayed
     */
    @Override
    public void refreshData(int dateRangeCode, int timeDelayed) {
        if (context == null) {
            return;
        }
        // Each valid code builds a fresh adapter over the new list; an unknown code keeps the
        // previous list and adapter and only redraws the visibility below.
        if (dateRangeCode == 0) {
            usageList = getListByButton(0);
            usageAdapter = new AppStatAdapter(context, usageList);
        } else if (dateRangeCode == 1) {
            usageList = getListByButton(1);
            usageAdapter = new AppStatAdapter(context, usageList);
        } else if (dateRangeCode == 2) {
            usageList = getListByButton(2);
            usageAdapter = new AppStatAdapter(context, usageList);
        } else {
            Logger2.error(TAG, "refreshData -> get illegal button state");
        }

        // Skip when no adapter has been created
        if (usageAdapter != null) {
            // Set to RecycleView
            setAdapter(usageAdapter);
        }

        // Refresh the display interface
        if (usageList == null || usageList.isEmpty()) {
            Logger2.debug(TAG, "refreshData -> show empty view");
            // Only the empty view waits for timeDelayed; data is shown with zero delay, and since
            // the base class reads a shared flag when the posted task runs, an older delayed
            // empty-view task then leaves the list visible.
            showDataDelayed(true, timeDelayed);
        } else {
            Logger2.debug(TAG, "refreshData -> show list data");
            showDataDelayed(false, 0);
        }
    }

    /**
     * Refresh icon
     *
     * @param packageName packageName
     * @param drawable    drawable
     */
    public void refreshUsageIcon(String packageName, Drawable drawable) {
        // 输入错误, 直接返回
        if (TextUtils.isEmpty(packageName) || drawable == null) {
            return;
        }

        // If no row matches, position stays 0 and the first row is redrawn with no data change.
        int position = 0;
        // 遍历全部元素
        for (int i = 0; i < usageList.size(); i++) {
            AppUsageInfo appUsageInfo = usageList.get(i);
            if (appUsageInfo.getPackageName().equals(packageName)) {
                Logger2.info(TAG, "usage refreshIcon  update icon");
                appUsageInfo.setIcon(drawable);
                position = i;
                break;
            }
        }
        // 通知数据刷新
        usageAdapter.notifyItemChanged(position);
    }

    private List<AppUsageInfo> getListByButton(int buttonCode) {
        if (usageEvent == null) {
            Logger2.error(TAG, "getListByButtonCode -> find null event");
            return new ArrayList<>();
        }
        // Code 1 has no case here and falls to default, so it yields an empty list like any
        // unknown code.
        switch (buttonCode) {
            case 0:
                // 今天 (AppUsagePresenter keeps today's list, parsed with type 0, as the previous stats)
                if (usageEvent.getPreviousStats() != null) {
                    return usageEvent.getPreviousStats().getAppList();
                }
                break;
            case 2:
                // 近7天 (the seven-day list, parsed with type 7, is the current stats)
                if (usageEvent.getCurrentStats() != null) {
                    return usageEvent.getCurrentStats().getAppList();
                }
                break;
            default:
                Logger2.error(TAG, "get unknown code");
                break;
        }
        return new ArrayList<>();
    }

    public void setEvent(UsageStatEvent event) {
        Logger2.debug(TAG, "setData -> get event");
        this.usageEvent = event;

        // Any other rank type keeps the current dateRange; refreshButtonState then resets a value
        // outside 0..2 to 0 before refreshData reads it.
        if (rankType == 100) {
            dateRange = 0;
        }
        if (rankType == 101) {
            dateRange = 2;
        }
        // 刷新按钮状态
        refreshButtonState();

        refreshData(dateRange, 0);
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView has already run initView, which called refreshData and installed an
        // adapter; the adapter below replaces it, built over the current usageList.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (context == null) {
            return view;
        }
        if (usageList == null) {
            usageList = new ArrayList<>();
        }
        usageAdapter = new AppStatAdapter(context, usageList);
        setAdapter(usageAdapter);
        return view;
    }
}
