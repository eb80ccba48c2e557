/*
 * Shows usage statistics for a week. newInstance attaches an empty argument bundle, and
 * onCreateView puts the shared BaseUsageStatFragment into week mode before delegating to it.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.log.Logger2;

public class UsageStatWeekFragment extends BaseUsageStatFragment {
    public static UsageStatWeekFragment newInstance() {
        UsageStatWeekFragment fragment = new UsageStatWeekFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        Logger2.info("UsageStatWeekFragment", "create new instance");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before super.onCreateView so the flag is already set when the base class builds
        // the view.
        setWeek(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
