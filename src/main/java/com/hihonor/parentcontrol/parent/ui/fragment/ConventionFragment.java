/*
 * Shows a read-only agreement page for a parent and a selected child: both avatars, daily
 * available-time rules, rest reminder settings, deactivation periods, a grid of restricted apps, a
 * creation time and an optional watermark. Rule data is copied into the fragment's own
 * ConventionRule by setRuleData, normally through newInstance, before the view exists.
 * onCreateView then runs initViews, and each section either binds a list or shows its empty-state
 * text. The child's uid is stored by initChildIcon and read by the sections after it, so that call
 * must come first. Three inner adapter and view-holder pairs render the lists using the context
 * captured in onCreate.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.ConventionRule;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.BitmapUtils;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则协议
 */
public class ConventionFragment extends Fragment {
    private static final String TAG = "ConventionFragment";
    private static final String SUFFIX = ".png";
    /**
     * Set by loadParentIcon from the logged-in account. It stays null if that account info is
     * missing.
     */
    private String userId;
    /**
     * Id of the child account chosen in AccountLoginClient. It is written in initChildIcon and
     * then passed to the contract flag lookups and to supportsRestReminder, even when it is empty.
     */
    private String uid;

    private Context context;
    /**
     * Always non-null: the constructor creates an empty rule, and setRuleData only overwrites its
     * lists.
     */
    private ConventionRule ruleData; // 数据
    /**
     * Zero means no watermark. Any positive value is treated as a drawable resource id by
     * refreshWatermark.
     */
    private int watermarkResId = 0; // 水印资源ID
    /**
     * Null until initCreateTime finds the view, so a watermark id set earlier is applied only
     * then.
     */
    private HwImageView watermarkView;

    /**
     * Indexed by RestReminderManager.getSingleUseTimeIndex(), so that index must be 0..3. Index 2
     * shows 45 minutes, and 45 also picks the plural form.
     */
    private int[] singleUseOptions = {20, 30, 45, 60}; // 单次使用时长
    /**
     * Indexed by RestReminderManager.getIntervalUseTimeIndex(), so that index must be 0..3. Index 0 shows
     * 5 minutes.
     */
    private int[] intervalUseOptions = {5, 10, 15, 20}; // 间隔使用时长

    public ConventionFragment() {
        // Starting from an empty rule lets the init methods read lists without a null check on
        // ruleData itself. Missing lists simply produce the empty states.
        ruleData = new ConventionRule();
    }

    /**
     * 初始化Fragment
     *
     * @param ruleData 规则内容数据
     * @return fragment实例
     */
    public static ConventionFragment newInstance(ConventionRule ruleData) {
        // Rule data goes only into a field, not into the fragment arguments. The content exists
        // only on this instance.
        ConventionFragment fragment = new ConventionFragment();
        fragment.setRuleData(ruleData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here. The adapters, the contract flag checks and the icon loading all
        // reuse it instead of calling getActivity again.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            // Returning null leaves the fragment without a view, so initViews never runs and the
            // watermark view stays null.
            return null;
        }
        View layout = inflater.inflate(R.layout.fragment_convention_layout, container, false);
        initViews(layout);
        return layout;
    }

    /**
     * 设置数据
     *
     * @param ruleData 规则内容数据
     */
    public void setRuleData(ConventionRule ruleData) {
        // A null argument keeps the previous lists, initially the empty ones from the constructor.
        // Only these four fields are taken from the argument; the passed object itself is not
        // kept.
        if (ruleData != null) {
            this.ruleData.setAvailableTimeList(ruleData.getAvailableTimeList());
            this.ruleData.setDeactivationTimeList(ruleData.getDeactivationTimeList());
            this.ruleData.setRestrictAppList(ruleData.getRestrictAppList());
            this.ruleData.setOtherRules(ruleData.getOtherRules());
        }
    }

    /**
     * 设置水印
     *
     * @param id 水印id
     */
    public void setWatermarkResId(int id) {
        watermarkResId = id;
        // Safe to call before or after onCreateView. Before it, refreshWatermark does nothing
        // because watermarkView is still null, and initCreateTime applies the id later.
        refreshWatermark();
    }

    private void initViews(View view) {
        // Order matters: initChildIcon sets uid, which initAvailableTime and initRestReminder read
        // right after.
        initChildIcon(view);
        initAvailableTime(view);
        initRestReminder(view);
        initDeactivationTime(view);
        initRestrictApp(view);
        initCreateTime(view);
    }

    private void initChildIcon(View view) {
        // The parent icon loads first and independently. Any early return inside loadParentIcon
        // does not stop the child icon.
        loadParentIcon(view);
        HwImageView childIcon = view.findViewById(R.id.icon_child);
        // Stored before the emptiness check, so later sections see the same empty value if the
        // lookup fails.
        this.uid = AccountLoginClient.getInstance().getSelectedAccountId();
        if (TextUtils.isEmpty(this.uid)) {
            Logger2.warn(TAG, "initData get invalid uid");
            return;
        }
        // The cache name is derived from the account id, e.g. uid "123" gives "123.png", so each
        // account keeps its own icon file.
        String iconImgName = this.uid + SUFFIX;
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        String iconUrl = "";
        if (members != null && members.size() != 0) {
            for (BindingAccount info : members) {
                String curId = info.getBindingUserId();
                // The first member whose binding id equals uid supplies the URL. If none match,
                // iconUrl stays empty and no child icon is loaded.
                if (curId != null && curId.equals(this.uid)) {
                    iconUrl = info.getIconUrl();
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(iconUrl)) {
            Logger2.warn(TAG, "initData get invalid url");
            return;
        }
        loadIcon(context, childIcon, iconImgName, iconUrl);
    }

    private void initAvailableTime(View view) {
        TextView emptyView = view.findViewById(R.id.available_time_empty);
        // Hidden first and then set in both branches below, so the layout's default visibility
        // never decides what shows.
        emptyView.setVisibility(View.GONE);

        HwRecyclerView listView = view.findViewById(R.id.available_time_list_view);
        listView.setLayoutManager(new LinearLayoutManager(context));

        List<DailyTimeRule> rules = ruleData.getAvailableTimeList();
        // The list shows only when rules exist and the contract time flag for this uid is true. A
        // false flag shows the empty text even when rules are present.
        if (rules == null || rules.size() == 0 || !CommonUtils.getContractTimeFlag(context, uid)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new AvailableTimeAdapter(rules));
        }
    }

    private void initRestReminder(View view) {
        View restReminderView = view.findViewById(R.id.rest_reminder);
        // The section is hidden and skipped only when the container view exists. If that view is
        // missing, setup continues as for a supported account.
        if (!BindAccountDbHelper.getInstance().supportsRestReminder(uid)
                && restReminderView != null) {
            restReminderView.setVisibility(View.GONE);
            Logger2.warn(TAG, "is not support rest reminder,set view gone.");
            return;
        }
        TextView emptyView = view.findViewById(R.id.rest_reminder_empty);
        emptyView.setVisibility(View.GONE);
        View listView = view.findViewById(R.id.rest_reminder_list_view);
        TextView singleUseView = view.findViewById(R.id.tv_single_use_time);
        TextView intervalUseView = view.findViewById(R.id.tv_interval_use_time);
        // The settings appear only when the rest reminder switch is on and the contract rest reminder flag
        // is set for this uid.
        if (!RestReminderManager.getInstance().isRestReminderSwitchOn()
                || !CommonUtils.getContractRestReminderFlag(context, uid)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // 设置单次使用时长
            RestReminderManager restReminderManager = RestReminderManager.getInstance();
            final int singleIndex = restReminderManager.getSingleUseTimeIndex();
            final int intervalIndex = restReminderManager.getIntervalUseTimeIndex();
            // Each index read from the manager selects an entry from the arrays above. For
            // example, interval index 1 gives 10, which is used both as the plural quantity and as
            // the number shown.
            Resources resources = getResources();
            singleUseView.setText(resources.getString(R.string.time_agree_single_use_setting,
                    getResources().getQuantityString(R.plurals.left_min,
                            singleUseOptions[singleIndex], singleUseOptions[singleIndex])));
            // 间隔使用时长
            intervalUseView.setText(getResources().getString(R.string.time_agree_interval_use_setting,
                    getResources().getQuantityString(R.plurals.left_min,
                            intervalUseOptions[intervalIndex], intervalUseOptions[intervalIndex])));
        }
    }

    private void initDeactivationTime(View view) {
        TextView emptyView = view.findViewById(R.id.deactivation_time_empty);
        emptyView.setVisibility(View.GONE);

        HwRecyclerView listView = view.findViewById(R.id.deactivation_time_list_view);
        listView.setLayoutManager(new LinearLayoutManager(context));

        List<DeactivationTimeRule> rules = ruleData.getDeactivationTimeList();
        // Unlike available time, no contract flag is checked here. Any non-empty list is shown.
        if (rules == null || rules.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new DeactivationTimeAdapter(rules));
        }
    }

    private void initRestrictApp(View view) {
        TextView emptyView = view.findViewById(R.id.restrict_app_empty);
        emptyView.setVisibility(View.GONE);

        HwRecyclerView listView = view.findViewById(R.id.restrict_app_list_view);
        // Seven columns per row, so for example 9 restricted apps fill one full row and 2 icons on
        // a second row.
        listView.setLayoutManager(new GridLayoutManager(context, 7));

        List<String> apps = ruleData.getRestrictAppList();
        if (apps == null || apps.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new RestrictAppAdapter(apps));
        }
    }

    private void initCreateTime(View view) {
        HwTextView createTimeView = view.findViewById(R.id.create_time);
        // The timestamp is whatever CommonUtils.getCurFormatTime returns while the view is being
        // built, not a value taken from ruleData.
        createTimeView.setText(getString(R.string.estabish_time, CommonUtils.getCurFormatTime()));
        watermarkView = view.findViewById(R.id.watermark);
        // Applies any id set through setWatermarkResId before the view existed.
        refreshWatermark();
    }

    private void refreshWatermark() {
        if (watermarkView != null) {
            // A positive id shows the image. Zero, the default, or a negative value hides the
            // view.
            if (watermarkResId > 0) {
                watermarkView.setImageResource(watermarkResId);
                watermarkView.setVisibility(View.VISIBLE);
            } else {
                watermarkView.setVisibility(View.GONE);
            }
        }
    }

    private void loadParentIcon(View view) {
        HwImageView parentIcon = view.findViewById(R.id.icon_parent);
        // Each failed check only logs and returns, leaving the parent icon as the layout defines
        // it.
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        if (info == null) {
            Logger2.warn(TAG, "loadParentIcon get null accountInfo?");
            return;
        }
        userId = info.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger2.warn(TAG, "loadParentIcon get invalid uid");
            return;
        }
        if (TextUtils.isEmpty(info.getIconUrl())) {
            Logger2.warn(TAG, "initData get invalid url");
            return;
        }
        String iconImgName = userId + SUFFIX;
        loadIcon(context, parentIcon, iconImgName, info.getIconUrl());
    }

    /**
     * The boolean from BitmapUtils.loadImage is only logged. A failed load does not change what
     * the caller does next.
     */
    private void loadIcon(Context context, HwImageView hwImageView, String iconImgName, String iconUrl) {
        boolean loadImg = BitmapUtils.loadImage(context, hwImageView, iconImgName, iconUrl);
        Logger2.debug(TAG, "loadIcon loadImg:" + loadImg);
    }

    private String formatRuleName(String name) {
        // "workday" and "weekend" map to localized labels, and any other non-null name is shown
        // unchanged. The null check comes after the equals calls, because a null name makes both
        // of them false. It then falls back to the same label as "workday".
        if ("workday".equals(name)) {
            return ControlItemUtils.getDayTypeLabel(context);
        } else if ("weekend".equals(name)) {
            return getString(R.string.rest_day);
        } else if (name == null) {
            Logger2.warn(TAG, "formateRuleName error");
            return ControlItemUtils.getDayTypeLabel(context);
        } else {
            return name;
        }
    }

    private class RestrictAppAdapter extends RecyclerView.Adapter<RestrictAppViewHolder> {
        /**
         * The adapter keeps its own ArrayList copy, so later changes to the caller's list do not
         * alter the item count. Callers pass only non-null, non-empty lists, because addAll would
         * fail on null.
         */
        private List<String> apps = new ArrayList<>(0);

        RestrictAppAdapter(List<String> apps) {
            this.apps.clear();
            this.apps.addAll(apps);
        }

        @Override
        public void onBindViewHolder(RestrictAppViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            // Positions outside the copied list are ignored, leaving the holder with whatever it
            // showed before.
            if (position >= 0 && position < apps.size()) {
                String bean = apps.get(position);
                holder.bindAppIcon(bean);
            }
        }

        @Override
        public RestrictAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_fragment_convention_restrict_app, parent, false);
            return new RestrictAppViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // apps is initialised at construction and never reassigned, so the null branch keeps
            // getItemCount defensive only.
            return apps == null ? 0 : apps.size();
        }
    }

    private class RestrictAppViewHolder extends RecyclerView.ViewHolder {
        private HwImageView appIcon;

        RestrictAppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
        }

        /**
         * The icon is looked up by package name in the app list cache. Both branches set an image,
         * so a recycled holder never keeps the previous app's icon.
         */
        void bindAppIcon(String packageName) {
            Drawable cachedIcon = AppListDbHelper.getInstance().getCachedIcon(packageName);
            if (cachedIcon != null) {
                appIcon.setImageDrawable(cachedIcon);
                Logger2.debug(TAG, "setImageDrawable");
            } else {
                appIcon.setImageResource(R.drawable.default_app_icon);
            }
        }
    }

    private class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeViewHolder> {
        /**
         * A private copy, as in RestrictAppAdapter. The list that initDeactivationTime passes is
         * already checked to be non-empty.
         */
        private List<DeactivationTimeRule> rules = new ArrayList<>(0);

        DeactivationTimeAdapter(List<DeactivationTimeRule> rules) {
            this.rules.clear();
            this.rules.addAll(rules);
        }

        @Override
        public void onBindViewHolder(DeactivationTimeViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (position >= 0 && position < rules.size()) {
                DeactivationTimeRule bean = rules.get(position);
                holder.bind(bean);
            }
        }

        @Override
        public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_fragment_convention_deactivcation_time, parent, false);
            return new DeactivationTimeViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return rules == null ? 0 : rules.size();
        }
    }

    private class DeactivationTimeViewHolder extends RecyclerView.ViewHolder {
        private HwTextView repeatView;
        private HwTextView timeView;

        DeactivationTimeViewHolder(View itemView) {
            super(itemView);
            repeatView = itemView.findViewById(R.id.tv_repeat);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        /**
         * The repeat and time-range texts come from the rule itself, formatted with the fragment's
         * context.
         */
        void bind(DeactivationTimeRule rule) {
            repeatView.setText(rule.getRepeatString(context));
            timeView.setText(rule.getTimeRangeString(context));
        }
    }

    private class AvailableTimeAdapter extends RecyclerView.Adapter<AvailableTimeViewHolder> {
        /**
         * Filled from the list that initAvailableTime has already checked to be non-empty.
         */
        private List<DailyTimeRule> rules = new ArrayList<>(0);

        AvailableTimeAdapter(List<DailyTimeRule> rules) {
            this.rules.clear();
            this.rules.addAll(rules);
        }

        @Override
        public void onBindViewHolder(AvailableTimeViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (position >= 0 && position < rules.size()) {
                DailyTimeRule bean = rules.get(position);
                holder.bind(bean);
            }
        }

        @Override
        public AvailableTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_agreement_item_available_time, parent, false);
            return new AvailableTimeViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return rules == null ? 0 : rules.size();
        }
    }

    private class AvailableTimeViewHolder extends RecyclerView.ViewHolder {
        private HwTextView nameView;
        private HwTextView repeatView;
        private HwTextView timeView;

        AvailableTimeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            repeatView = itemView.findViewById(R.id.tv_repeat);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        /**
         * The name goes through formatRuleName, so "workday", "weekend" and null become localized
         * labels. The total time is passed to TimeUtils.formatMinutes, which suggests it is
         * counted in minutes.
         */
        void bind(DailyTimeRule rule) {
            nameView.setText(formatRuleName(rule.getRuleName()));
            repeatView.setText(rule.getRepeatString(context));
            timeView.setText(TimeUtils.formatMinutes(context, rule.getTotalTime()));
        }
    }
}
