/*
 * Works like DeactivationTimeAdapter for data, count reporting, binding and clicks. The only
 * difference is that each row inflates item_list_guide_deactivation_time. The fromGuide flag is
 * not set here, so callers still set it through setFromGuide.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 停用时间adapter
 *
 */
public class GuideDeactivationTimeAdapter extends DeactivationTimeAdapter {
    private static final String TAG = "GuideDeactivationTimeAdapter";

    public GuideDeactivationTimeAdapter() {
        super();
    }

    @Override
    public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            Logger2.error(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }

        View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_guide_deactivation_time, viewGroup, false);
        return new DeactivationTimeViewHolder(itemView);
    }
}
