/*
 * Shows app usage statistics in two swipeable tabs, today and the last seven days, each backed by
 * a fragment created once and cached. UsageStatPresenter, created in createPauseResumeListener,
 * loads data when a fragment reports it is ready through onStatFragmentCreated. showLoading
 * inflates the layout and builds the pager and tabs, and showStatus passes each result event to
 * the fragment matching its status, 1 or 7. The pager adapter and onSubTabSelected keep tab and
 * page in step, and tab views, screen entry and back presses are reported.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;
import com.hihonor.parentcontrol.parent.presenter.UsageStatPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.ui.fragment.UsageStatDayFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.UsageStatWeekFragment;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.view.StatusView;
import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabListener;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

/**
 * 用户应用使用统计页面，包括今天和最近七天两个子页
 *
 */
public class UsageStatActivity extends BaseMapActivity implements StatusView, HwSubTabListener {

    private static final String TAG = "UsageStatActivity";

    /**
     * Bound in showLoading, so it is null until that runs.
     */
    private HwSubTabWidget subTabWidget ;

    private UsageStatPresenter presenter;

    private HwViewPager viewPager;

    /**
     * Cached so that tab setup and showStatus work on the same instance; it stays null until
     * initSubTabs asks for it.
     */
    private UsageStatDayFragment dayFragment = null;

    private UsageStatWeekFragment weekFragment = null;

    private HwSubTabFragmentPagerAdapter pagerAdapter;

    /**
     * Tab order matters: today is position 0 and is added selected, the seven-day tab is position
     * 1. onPageSelected relies on this order for its report split, and the fragment types 1 and 7
     * match the statuses showStatus handles.
     */
    private void initSubTabs() {
        CommonUtils.clearCacheFragments(this);
        HwSubTab todaySubTab =
                subTabWidget.newSubTab(getResources().getString(R.string.today), this, "tag");
        todaySubTab.setSubTabId(R.id.app_stat_activity_subtab1);
        HwSubTab lastSevenDaysSubTab =
                subTabWidget.newSubTab(getResources().getString(R.string.last_seven_days), this, "tag");
        lastSevenDaysSubTab.setSubTabId(R.id.app_stat_activity_subtab2);
        pagerAdapter.addSubTab(todaySubTab, getFragmentForType(1), null,
                true);
        pagerAdapter.addSubTab(lastSevenDaysSubTab, getFragmentForType(7), null,
                false);
    }

    /**
     * statType：1 为当天，7 为最近七天
     *
     */
    private Fragment getFragmentForType(int statType) {
        // Any type other than 1 or 7 logs and returns null, and no tab is built for it.
        if (statType == 1) {
            if (dayFragment == null) {
                dayFragment = UsageStatDayFragment.newInstance();
            }
            return dayFragment;
        } else if (statType == 7) {
            if (weekFragment == null) {
                weekFragment = UsageStatWeekFragment.newInstance();
            }
            return weekFragment;
        } else {
            Logger2.error(TAG, "invalid fragment, statType is" + statType);
            return null;
        }
    }

    /**
     * Called by each usage fragment once its view exists, so the data it shows is (re)loaded.
     */
    public void onStatFragmentCreated() {
        presenter.loadData();
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        // presenter is assigned only here, and onStatFragmentCreated relies on it.
        presenter = new UsageStatPresenter(this,this);
        return presenter;
    }

    @Override
    public void showLoading() {
        // Each call replaces the whole content view and builds a new adapter and tabs, but the
        // cached fragments are reused.
        setContentView(R.layout.activity_usage_stat);
        viewPager = (HwViewPager) findViewById(R.id.usage_stat_viewpager);
        subTabWidget = (HwSubTabWidget) findViewById(R.id.sub_tab_widget_title);
        pagerAdapter = new HwSubTabFragmentPagerAdapter(this, viewPager, subTabWidget) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position 0 is the today tab; any other position is reported as the seven-day
                // tab.
                if (position == 0) {
                    ReporterUtils.reportEvent(UsageStatActivity.this,
                            800001139);
                } else {
                    ReporterUtils.reportEvent(UsageStatActivity.this,
                            800001140);
                }
            }
        };
        initSubTabs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001144);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportEvent(UsageStatActivity.this, 800001138);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
        Logger2.debug(TAG, "onSubTabSelected SubTab ->> " + subTab);
        if (subTab == null) {
            return;
        }
        int position = subTab.getPosition();
        // Moves the pager to the tapped tab's position so that tab and page stay in step.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void showStatus(TimeLimitStatEvent event) {
        Logger2.info(TAG, "setData -> set UsageStatActivity data");
        if (event == null) {
            Logger2.error(TAG, "setData -> get null data");
            return;
        }

        // Status 1 goes to the day fragment and 7 to the week fragment; if that fragment has not
        // been created yet, the event is logged and dropped.
        switch (event.getStatus()) {
            case 1:
                if (dayFragment == null) {
                    Logger2.error(TAG, "setData -> get null day fragment");
                    return;
                }
                Logger2.debug(TAG, "setData -> get day data: " + event);
                dayFragment.setData(event);
                break;

            case 7:
                if (weekFragment == null) {
                    Logger2.error(TAG, "setData -> get null week fragment");
                    return;
                }
                Logger2.debug(TAG, "setData -> get week data: " + event);
                weekFragment.setData(event);
                break;
            default:
                Logger2.error(TAG, "setData -> get unknown data type");
                break;
        }
    }

    @Override
    public void setTheme(int resid) {
        // As in the dialog activity, resid is ignored and no theme is applied when
        // VersionCompat.getFlagThree() equals sdkVersionCode.
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        }
    }
}
