/*
 * Shows daily time rules in a RecyclerView, one row per rule with its name, repeat text and
 * formatted total time. setRules replaces the adapter's own copy of the list and refreshes it. It
 * then reports the new count to the listener only when the count differs from the last recorded
 * one, and the first recorded load is not reported. Tapping a row opens RuleTimeDetailActivity in
 * modify mode with the bound rule and the fromGuide flag. The flag is copied into each holder when
 * it is bound, so setFromGuide affects only later binds.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.activity.RuleTimeDetailActivity;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class RuleTimeAdapter2 extends RecyclerView.Adapter<RuleTimeAdapter2.RuleTimeViewHolder> {
    private List<DailyTimeRule> rules;

    private OnItemCountChangedListener listener;

    /**
     * -1 means no count has been recorded yet, so the first recorded load stores its count without
     * notifying.
     */
    private int lastItemCount = -1;

    private boolean fromGuide = false;

    /**
     * RuleTimeAdapter2
     */
    public RuleTimeAdapter2() {
        rules = new ArrayList<>(0);
    }

    /**
     * 获取规则
     *
     * @param pos  索引
     * @return    索引对应的规则
     */
    public DailyTimeRule getRule(int pos) {
        // Positions 0 to 6 are read from the list. Any other position gets a newly created workday
        // rule instead.
        if (pos >= 0 && pos < 7) {
            return rules.get(pos);
        } else {
            return DailyTimeRule.createWorkday();
        }
    }

    @Override
    public void onBindViewHolder(RuleTimeViewHolder holder, int position) {
        if (holder == null) {
            Logger2.error("RuleTimeAdapter", "onBindViewHolder -> holder is null");
            return;
        }
        // The rule is bound first and then the current fromGuide flag is copied into the holder
        // for its next click.
        holder.bind(getRule(position));
        holder.setFromGuide(fromGuide);
    }

    @Override
    public RuleTimeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        if (parent == null) {
            Logger2.error("RuleTimeAdapter", "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_list_rule_time, parent, false);
        return new RuleTimeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * 设置Rules
     *
     * @param rules  List<DailyTimeRule>
     */
    public void setRules(List<DailyTimeRule> rules) {
        // A null list is ignored, which leaves the current rules and the recorded count unchanged.
        if (rules == null) {
            return;
        }
        // The rules are copied into the adapter's own list, so later changes to the caller's list
        // do not show here.
        this.rules.clear();
        this.rules.addAll(rules);
        notifyDataSetChanged();
        // Runs after the list is replaced, so getItemCount already returns the new size.
        notifyCountIfChanged();
    }

    public void setFromGuide(boolean fromGuide) {
        this.fromGuide = fromGuide;
    }

    /**
     * 监听列表项数目的变更
     *
     * @param listener 监听接口
     */
    public void setListener(OnItemCountChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 监听列表项数目变更接口
     */
    public interface OnItemCountChangedListener {
        /**
         * 监听列表项数目变更
         *
         * @param count 列表项数目
         */
        void onItemCountChanged(int count);
    }

    /**
     * RuleTimeViewHolder
     */
    class RuleTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private HwTextView nameView;
        private HwTextView repeatView;
        private HwTextView totalTimeView;
        private DailyTimeRule rule;
        private boolean fromGuide = false;

        RuleTimeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder is its own row click handler and opens the detail screen for the rule it
            // last bound.
            this.itemView.setOnClickListener(this);
            nameView = this.itemView.findViewById(R.id.tv_rule_name);
            repeatView = this.itemView.findViewById(R.id.tv_rule_repeat);
            totalTimeView = this.itemView.findViewById(R.id.tv_rule_totaltime);
        }

        /**
         * 同步view
         *
         * @param rule DailyTimeRule
         */
        public void bind(DailyTimeRule rule) {
            if (rule == null) {
                return;
            }
            // Kept for onClick, which sends the most recently bound rule.
            this.rule = rule;
            setRuleName(this.rule.getRuleName());
            setRepeatText(this.rule.getRepeatString(itemView.getContext()));
            setTotalTimeText(this.rule.getTotalTime());
        }

        public void setFromGuide(boolean fromGuide) {
            this.fromGuide = fromGuide;
        }

        public void setRepeatText(String date) {
            if (repeatView != null) {
                repeatView.setText(date);
            }
        }

        /**
         * 设置Rule名
         *
         * @param name Rule名
         */
        public void setRuleName(String name) {
            if (name == null) {
                return;
            }
            // The stored names workday and weekend are shown as localized labels. Any other name
            // is shown as it is.
            if ("workday".equals(name)) {
                nameView.setText(ControlItemUtils.getDayTypeLabel(itemView.getContext()));
            } else if ("weekend".equals(name)) {
                nameView.setText(R.string.rest_day);
            } else if (nameView != null) {
                nameView.setText(name);
            } else {
                Logger2.warn("RuleTimeAdapter", "setRuleName error");
            }

        }

        /**
         * 设置总时长
         *
         * @param time 总时长
         */
        public void setTotalTimeText(int time) {
            if (totalTimeView != null) {
                Context context = itemView.getContext();
                // The int is passed to TimeUtils.formatMinutes together with the row's context to
                // get the displayed text.
                String timeString = TimeUtils.formatMinutes(context, time);
                totalTimeView.setText(timeString);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                Logger2.error("RuleTimeAdapter", "onClick -> view is null");
                return;
            }
            // The extras are isModify set to true, mRule holding the bound rule (null if nothing
            // has been bound yet), and isFromGuide holding the flag copied at bind.
            Intent intent = new Intent(view.getContext(), RuleTimeDetailActivity.class);
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", rule);
            intent.putExtra("isFromGuide", fromGuide);
            if (rule != null) {
                Logger2.debug("RuleTimeAdapter", "OnItemClick -> item=" + rule.toString());
            }
            view.getContext().startActivity(intent);
        }
    }

    private void notifyCountIfChanged() {
        // For example, three loads of 2, 2 and 3 items behave as follows: the first stores 2
        // silently, the second sees no change, and the third notifies 3. With no listener set,
        // nothing is recorded, so the first load after a listener is attached is also stored
        // without being reported.
        int count = getItemCount();
        if (count != lastItemCount && listener != null) {
            if (lastItemCount != -1) {
                listener.onItemCountChanged(count);
            }
            lastItemCount = count;
        }
    }
}
