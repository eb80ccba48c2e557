/*
 * Shows a list of deactivation time rules, one row per rule, with its time range as the title and
 * its repeat text as the summary. setData replaces the whole list, redraws it, and then reports
 * the new row count to an optional listener. The first count seen while a listener is set is
 * stored without being reported. Tapping a row opens DeactivationTimeDetailActivity in modify mode
 * with that row's rule. The adapter's fromGuide flag is copied into each holder on bind and sent
 * along with the click.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.ui.activity.DeactivationTimeDetailActivity;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停用时间adapter
 *
 */
public class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeAdapter.DeactivationTimeViewHolder> {
    private static final String TAG = "DeactivationTimeAdapter";

    /**
     * The adapter's own list. setData copies entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<DeactivationTimeRule> rules = new ArrayList<>(0);

    private OnCountChangedListener listener;

    /**
     * -1 means no count has been recorded yet. It is only updated while a listener is set.
     */
    private int lastItemCount = -1;

    /**
     * Passed to each holder on bind. setFromGuide does not redraw, so the flag reaches only rows
     * bound after the change.
     */
    private boolean fromGuide = false;

    /**
     * 数量变化监听
     *
     */
    public interface OnCountChangedListener {
        /**
         * 通知itemCount
         *
         * @param itemCount itemCount
         */
        void onCountChanged(int itemCount);
    }


    /**
     * Holds one row. The rule and fromGuide fields are refreshed on every bind, and onClick reads
     * them, so a recycled row opens the rule it currently shows.
     */
    class DeactivationTimeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private View itemView;
        private HwTextView titleView;
        private HwTextView summaryView;
        private DeactivationTimeRule rule;
        /**
         * Shadows the adapter field of the same name. Only onBindViewHolder writes it, through
         * setFromGuide.
         */
        private boolean fromGuide = false;

        DeactivationTimeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            titleView = this.itemView.findViewById(R.id.tv_title);
            summaryView = this.itemView.findViewById(R.id.tv_summary);
        }

        public void bind(DeactivationTimeRule rule) {
            // On null, the previous rule and texts stay, so a recycled holder keeps showing and
            // opening its old rule.
            if (rule == null) {
                Logger2.error(TAG, "setData -> get null params");
                return;
            }
            this.rule = rule;
            setTitle(rule.getTimeRangeString(itemView.getContext()));
            setSummary(rule.getRepeatString(itemView.getContext()));
        }

        public void setFromGuide(boolean fromGuide) {
            this.fromGuide = fromGuide;
        }

        public void setSummary(String summary) {
            if (summaryView != null) {
                summaryView.setText(summary);
            }
        }

        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                Logger2.error(TAG, "onClick -> view is null");
                return;
            }
            ReporterUtils.reportCode(800001305);
            Intent intent = new Intent(view.getContext(), DeactivationTimeDetailActivity.class);
            // The extras are the modify flag, the row's rule (null if no rule has been bound yet)
            // and the guide flag.
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", rule);
            intent.putExtra("isFromGuide", fromGuide);
            if (rule != null) {
                Logger2.debug(TAG, "OnItemClick -> item=" + rule.toString());
            }
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Out-of-range positions get a newly built weekday rule instead of throwing. For example, with
     * 2 rules, position 2 or -1 returns that default.
     */
    public DeactivationTimeRule getRule(int position) {
        if (position >= 0 && position < getItemCount()) {
            return rules.get(position);
        }
        return DeactivationTimeRule.createWeekdayRule();
    }

    @Override
    public void onBindViewHolder(DeactivationTimeViewHolder viewHolder, final int position) {
        if (viewHolder == null) {
            Logger2.error(TAG, "onBindViewHolder -> holder is null");
            return;
        }
        // The rule and the guide flag are both set on every bind, because holders are reused
        // across positions.
        viewHolder.bind(getRule(position));
        viewHolder.setFromGuide(fromGuide);
    }

    @Override
    public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            Logger2.error(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }

        View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_deactivation_time, viewGroup, false);
        return new DeactivationTimeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * setData
     *
     * @param dataList rules
     */
    public void setData(List<DeactivationTimeRule> dataList) {
        // A null list leaves the current rows and count untouched. An empty list clears all rows
        // and can report 0.
        if (dataList == null) {
            Logger2.error(TAG, "setData -> dataList is null");
            return;
        }
        rules.clear();
        rules.addAll(dataList);
        // The data is redrawn first, so the listener runs while the adapter already holds the new
        // list.
        notifyDataSetChanged();

        notifyCountChanged();
    }

    public void setFromGuide(boolean fromGuide) {
        this.fromGuide = fromGuide;
    }

    private void notifyCountChanged() {
        // Example with a listener set: the first setData with 3 rules stores 3 without a callback.
        // A later setData with 5 calls onCountChanged(5) and stores 5. Another setData with 5 does
        // nothing.
        int cur = getItemCount();
        if (cur != lastItemCount && listener != null) {
            if (lastItemCount != -1) {
                listener.onCountChanged(cur);
            }
            lastItemCount = cur;
        }
    }

    /**
     * Setting a listener does not report the current count. Reports start from a later setData.
     */
    public void setListener(OnCountChangedListener listener) {
        this.listener = listener;
    }
}
