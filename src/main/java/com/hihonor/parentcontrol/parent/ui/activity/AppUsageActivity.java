/*
 * Shows two app-usage rankings, one for today and one for the last seven days, as swipeable sub
 * tabs on one pager, and feeds both from a presenter. The presenter is created in
 * createPauseResumeListener and asked for data on every resume. It answers through showScreen,
 * setAppIcon and setIconCount, and each of these forwards to whichever rank fragments exist.
 * showLoading builds the layout, adapter and tabs, and it is the only path that creates the two
 * fragments, so callbacks that arrive before it are dropped by the null checks. Tapping a tab
 * moves the pager, and each page change reports which tab is shown.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.event.UsageStatEvent;
import com.hihonor.parentcontrol.parent.presenter.AppUsagePresenter;
import com.hihonor.parentcontrol.parent.ui.fragment.AppUsageRankFragment;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.view.AppIconView;
import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabListener;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

/**
 * 应用使用情况Activity
 *
 */
public class AppUsageActivity extends BaseMapActivity
    implements AppIconView, HwSubTabListener {
    private static final String TAG = "AppUsageActivity";
    private HwSubTabFragmentPagerAdapter pagerAdapter;
    private HwViewPager viewPager;
    private HwSubTabWidget subTabWidget;
    /**
     * Created on first request by getFragment and then reused; it stays null until showLoading
     * builds the tabs, which is why every forwarding method checks it.
     */
    private AppUsageRankFragment todayFragment = null;
    private AppUsageRankFragment weekFragment = null;
    private AppUsagePresenter presenter;

    /**
     * AppIconView's refresh call (the presenter passes 0 when the app icons have loaded).
     */
    @Override
    public void setIconCount(int type) {
        // Posted to the main thread because it touches the fragments' adapters; any type other
        // than 0 does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    if (todayFragment != null) {
                        Logger2.debug(TAG, "notifyData -> notify today app rank data");
                        todayFragment.refreshAdapter();
                    }
                    if (weekFragment != null) {
                        Logger2.debug(TAG, "notifyData -> notify week app rank data");
                        weekFragment.refreshAdapter();
                    }
                }
            }
        });
    }

    @Override
    protected ScanCallback createPauseResumeListener() {
        // The presenter is stored as well as returned, because onResume calls it directly; it must
        // exist before the first resume, or loadData would dereference a null field.
        presenter = new AppUsagePresenter(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReporterUtils.reportEvent(this, 800001141);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen reloads both
        // rankings.
        presenter.loadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001145);
    }

    @Override
    public void setAppIcon(String pkgName, Drawable icon) {
        // Pushes one package's icon into both rankings; unlike setIconCount, this runs on the
        // calling thread and is not posted to the UI thread.
        Logger2.info(TAG, "refreshIcon -> pkgName:" + pkgName);
        if (todayFragment != null) {
            todayFragment.refreshUsageIcon(pkgName, icon);
        }
        if (weekFragment != null) {
            weekFragment.refreshUsageIcon(pkgName, icon);
        }
    }

    @Override
    public void showLoading() {
        // The layout is inflated here, so viewPager and subTabWidget stay null until this runs;
        // initSubTabs and onSubTabSelected rely on both.
        setContentView(R.layout.activity_app_usage);
        viewPager = (HwViewPager) findViewById(R.id.app_usage_viewpager);
        subTabWidget = (HwSubTabWidget) findViewById(R.id.sub_tab_widget_title);
        pagerAdapter = new HwSubTabFragmentPagerAdapter(this, viewPager, subTabWidget) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position 0 is the today tab, which initSubTabs adds first; every other position
                // reports the seven-day event.
                if (position == 0) {
                    ReporterUtils.reportEvent(AppUsageActivity.this,
                            800001142);
                } else {
                    ReporterUtils.reportEvent(AppUsageActivity.this,
                            800001143);
                }
            }
        };
        initSubTabs();
    }

    @Override
    public void showScreen(UsageStatEvent event) {
        if (event == null) {
            Logger2.error(TAG, "setData -> get null event");
            return;
        }
        int statType = event.getType();
        Logger2.info(TAG, "set data event type code:" + statType);
        // Only type 0 events are passed on, and the same event object goes to both fragments;
        // events of any other type are logged and ignored.
        if (statType == 0) {
            if (todayFragment != null) {
                todayFragment.setEvent(event);
            }
            if (weekFragment != null) {
                weekFragment.setEvent(event);
            }
        }
    }

    /**
     * 初始化子Tabs
     */
    private void initSubTabs() {
        CommonUtils.clearCacheFragments(this);
        HwSubTab todaySubTab = subTabWidget.newSubTab(getString(R.string.today), this, "tag");
        todaySubTab.setSubTabId(R.id.app_stat_activity_subtab1);
        // The today tab is added first with true and the seven-day tab second with false;
        // positions 0 and 1 are what onPageSelected and onSubTabSelected map back to.
        pagerAdapter.addSubTab(todaySubTab, getFragment(100), null,
                true);
        HwSubTab lastSevenDaysSubTab =
                subTabWidget.newSubTab(getString(R.string.last_seven_days), this, "tag");
        lastSevenDaysSubTab.setSubTabId(R.id.app_stat_activity_subtab2);
        pagerAdapter.addSubTab(lastSevenDaysSubTab, getFragment(101), null,
                false);
    }

    /**
     * Maps a rank type to its fragment: 100 returns the today fragment and 101 the seven-day one,
     * each created once and tagged with that type through setRankType; any other type is logged
     * and yields null.
     */
    private Fragment getFragment(int type) {
        if (type == 100) {
            if (todayFragment == null) {
                todayFragment = AppUsageRankFragment.newInstance();
                todayFragment.setRankType(type);
            }
            return todayFragment;
        } else if (type == 101) {
            if (weekFragment == null) {
                weekFragment = AppUsageRankFragment.newInstance();
                weekFragment.setRankType(type);
            }
            return weekFragment;
        }
        Logger2.error(TAG, "invalid fragment, statType is" + type);
        return null;
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        Logger2.debug(TAG, "onSubTabSelected SubTab ->> " + tab);
        if (tab != null) {
            int currentItem = tab.getPosition();
            // Keeps the pager in step with the tapped tab by its position, which follows the order
            // the tabs were added; a null tab is ignored.
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored; the theme comes from VersionCompat.getFlagThree() and is
        // applied only when it differs from VersionCompat.sdkVersionCode, otherwise this call sets
        // no theme.
        int currThemeID = VersionCompat.getFlagThree();
        if (currThemeID != VersionCompat.sdkVersionCode) {
            super.setTheme(currThemeID);
        }
    }
}
