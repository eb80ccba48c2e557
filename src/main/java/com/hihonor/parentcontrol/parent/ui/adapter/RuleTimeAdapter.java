/*
 * Reuses RuleTimeAdapter2 and changes only the row layout: each RuleTimeViewHolder wraps an
 * inflated item_list_guide_rule_time view. A null parent is logged and yields no holder.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class RuleTimeAdapter extends RuleTimeAdapter2 {

    private static final String TAG = "RuleTimeAdapter";

    public RuleTimeAdapter() {
    }

    @Override
    public RuleTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            Logger2.error(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }

        View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_guide_rule_time, viewGroup, false);
        return new RuleTimeViewHolder(itemView);
    }
}
