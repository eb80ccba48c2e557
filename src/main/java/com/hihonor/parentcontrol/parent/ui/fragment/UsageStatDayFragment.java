/*
 * Shows usage statistics for a single day. newInstance attaches an empty argument bundle, and
 * onCreateView puts the shared BaseUsageStatFragment into day mode before delegating to it.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.log.Logger2;

public class UsageStatDayFragment extends BaseUsageStatFragment {
    public static UsageStatDayFragment newInstance() {
        UsageStatDayFragment fragment = new UsageStatDayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        Logger2.info("UsageStatDayFragment", "create new instance");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before super.onCreateView so the flag is already set when the base class builds
        // the view.
        setWeek(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
