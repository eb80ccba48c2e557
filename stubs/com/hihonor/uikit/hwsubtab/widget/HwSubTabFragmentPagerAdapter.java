/* Stand-in for the UI kit class com.hihonor.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter (not served by any
   registry): shows the fragment of each added sub-tab as a page of the ViewPager and keeps the pager and the
   sub-tab row on the same position. */
package com.hihonor.uikit.hwsubtab.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final List<Fragment> fragments = new ArrayList<>();

    private final ViewPager viewPager;

    private final HwSubTabWidget subTabWidget;

    public HwSubTabFragmentPagerAdapter(FragmentActivity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPager = viewPager;
        this.subTabWidget = subTabWidget;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle args, boolean setSelected) {
        if (fragment != null && args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        fragments.add(fragment);
        notifyDataSetChanged();
        subTabWidget.addSubTab(subTab, setSelected);
        if (setSelected) {
            viewPager.setCurrentItem(subTab.getPosition());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        subTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
