/*
 * Binds a mixed list of app groups and single apps into rows, with a search filter and per-app
 * checkboxes. bindItem draws the divider first, then sends GroupInfo rows to bindGroupItem and
 * AppInfo rows to bindChildItem, which picks labels by view type (in AppListItemTypeProvider: 100
 * whitelist, 101 forbidden, 102 timed, 103 other, 104 group). mItemList holds the rows now shown,
 * while mAppList keeps the full list from setData, so filtering narrows the rows without losing
 * data. Checkbox states are kept by package name, so they survive filtering and row recycling.
 */
package com.hihonor.parentcontrol.parent.ui.list;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.GroupInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.GroupBitmapUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App List Adapter.
 * @see MultiItemBaseRecyclerAdapter
 */
public class AppListAdapter extends MultiItemBaseRecyclerAdapter<Object> implements Filterable {
    private static final String TAG = "AppListAdapter";
    private final Context mContext;
    private List<Object> mAppList;
    private boolean mShowSummary;
    /**
     * Package name to checkbox state. Entries outlive filtering and rebinding, and a package with
     * no entry counts as unchecked everywhere.
     */
    private Map<String, Boolean> mCheckedStates = new HashMap<>();
    /**
     * Package name to the group that package belongs to, read by getChildLimitText. It starts
     * empty and is only replaced by a non-empty map.
     */
    private Map<String, GroupInfo> mGroupInfoMap = new HashMap<>();
    /**
     * When summaries are shown, members of this group get this group's rule label in place of
     * their own.
     */
    private GroupInfo mGroupInfo;
    private OnItemClickListener mOnItemClickListener;
    private OnChildCheckedListener mOnChildCheckedListener;
    private OnCountChangedListener mOnCountChangedListener;
    /**
     * -1 means no count has been recorded yet, so the first count is stored without being
     * reported.
     */
    private int mLastCount = -1;

    /**
     * OnItemClickListener.
     */
    public interface OnItemClickListener {
        /**
         * Click the item.
         * @param view the view which click.
         * @param item item message.
         * @param position the position of item in the list.
         */
        void onItemClick(View view, Object item, int position);
    }

    /**
     * OnChildCheckedListener.
     */
    public interface OnChildCheckedListener {
        /**
         * Click the checkbox.
         * @param compoundButton the checkbox which click.
         * @param item item message.
         * @param position the position of item in the list.
         * @param checked checkbox is checked or not.
         */
        void onChildChecked(CompoundButton compoundButton, Object item, int position, boolean checked);
    }

    /**
     * interface Listener.
     */
    public interface OnCountChangedListener {
        /**
         * Called when the number of GroupInfo changes.
         * @param count group number.
         */
        void onCountChanged(int count);
    }

    /**
     * AppListAdapter Constructor without showSummary.
     * @param context context.
     * @param typeSupport MultiItemTypeSupport
     * @param appList list.
     */
    public AppListAdapter(Context context, MultiItemTypeSupport<Object> typeSupport, List<Object> appList) {
        // The superclass stores appList as mItemList.
        super(context, typeSupport, appList);
        mContext = context;
        // Both fields point at the same list at first. The filter later replaces only mItemList,
        // which keeps mAppList as the unfiltered source.
        mAppList = mItemList;
    }

    /**
     * AppListAdapter Constructor with showSummary.
     * @param context context.
     * @param typeSupport MultiItemTypeSupport
     * @param appList list.
     * @param showSummary Whether to display summary.
     */
    public AppListAdapter(Context context, MultiItemTypeSupport<Object> typeSupport, List<Object> appList,
            boolean showSummary) {
        this(context, typeSupport, appList);
        // Summary mode turns on checkboxes, hides the arrow and changes which text view carries
        // the rule label.
        this.mShowSummary = showSummary;
    }

    /**
     * getGroupLimitText.
     * Rule types: 0 default, 1 time limit, 2 whitelist, 3 forbidden.
     */
    private String getGroupLimitText(GroupInfo info) {
        // Maps the group's rule type to display text. Any type outside 0–3 falls back to the
        // default rule text, the same as type 0.
        switch (info.getType()) {
            case 0:
                return mContext.getString(R.string.new_group_rule_default);
            case 1:
                // The time-limit text embeds the group's minutes as formatted by
                // TimeUtils.formatMinutes.
                return mContext.getString(R.string.new_group_time_limit,
                        TimeUtils.formatMinutes(mContext, info.getTime()));
            case 2:
                return mContext.getString(R.string.main_setting_whitelist_title);
            case 3:
                return mContext.getString(R.string.web_app_forbid);
            default:
                return mContext.getString(R.string.new_group_rule_default);
        }
    }

    /**
     * getGroupSubNames.
     * @param context context.
     * @param groupInfo group message.
     * @return app name.
     */
    private List<String> getGroupSubNames(Context context, GroupInfo groupInfo) {
        List<String> packageNames = groupInfo.getPackageNames();
        List<String> groupSubNames = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Packages that are no longer installed throw NameNotFoundException. They are logged and
        // skipped, so the result can be shorter than the package list.
        for (String packageName : packageNames) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                String appName = applicationInfo.loadLabel(pm).toString();
                groupSubNames.add(appName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.error(TAG, "createGroupSubNames name not found");
            }
        }
        return groupSubNames;
    }

    /**
     * getChildLimitText.
     * @param packageName package name.
     * @return the status text.
     */
    private String getChildLimitText(String packageName) {
        // Any missing input gives an empty label: an empty package name, no map, no entry, or a
        // null value.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (mGroupInfoMap == null) {
            return "";
        }
        if (!mGroupInfoMap.containsKey(packageName)) {
            return "";
        }
        GroupInfo info = mGroupInfoMap.get(packageName);
        if (info == null) {
            return "";
        }
        // Only type 1 (limited time) and type 2 (whitelist) produce a label here. Other types show
        // nothing on a single app, unlike group rows, which also label type 0 and type 3.
        switch (info.getType()) {
            case 1:
                return mContext.getString(R.string.new_limited_time_use);
            case 2:
                return mContext.getString(R.string.main_setting_whitelist_title);
            default:
                return "";
        }
    }

    private int countGroups() {
        int count = 0;
        // Counts over the full list, not the filtered rows, so a search does not change the
        // reported group count.
        for (Object item : mAppList) {
            if (item instanceof GroupInfo) {
                count++;
            }
        }
        return count;
    }

    /**
     * getSummaryViewId.
     * @return view id.
     */
    private int getSummaryViewId() {
        // With summaries on, the rule label goes into app_summary; otherwise it goes into
        // app_limit_time.
        return mShowSummary ? R.id.app_summary : R.id.app_limit_time;
    }

    /**
     * getLimitTextRes.
     * @param type group rule's type.
     * @return group rule's type status resource id.
     */
    private int getLimitTextRes(int type) {
        // Starts from the default text so unknown types still return a valid resource id.
        int limitTextId = R.string.new_group_rule_default;
        switch (type) {
            case 0:
                limitTextId = R.string.new_group_rule_default;
                break;
            case 1:
                limitTextId = R.string.new_limited_time_use;
                break;
            case 2:
                limitTextId = R.string.main_setting_whitelist_title;
                break;
            case 3:
                limitTextId = R.string.web_app_forbid;
                break;
            default:
                break;
        }
        return limitTextId;
    }

    private void bindGroupItem(CommonViewHolder holder, final GroupInfo groupInfo, final int position) {
        // The same size is passed as both the plural selector and the format argument, so 3
        // packages pick the plural form and show "3".
        int size = groupInfo.getPackageNames().size();
        // The icon is built from the group's member packages rather than loaded from a single app.
        holder.setImage(R.id.app_icon, GroupBitmapUtils.buildDrawable(mContext, groupInfo.getPackageNames()));
        holder.setTextString(R.id.child_app_name, groupInfo.getGroupName());
        holder.setVisible(R.id.app_summary, true);
        holder.setTextString(R.id.app_summary,
                mContext.getResources().getQuantityString(R.plurals.new_group_app_count, size, size));
        holder.setTextString(R.id.app_limit_time, getGroupLimitText(groupInfo));
        // The listener captures this bind's position. It is read when the row is clicked, so the
        // listener can be set after binding.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, groupInfo, position);
                }
            }
        });
    }

    private void bindChildItem(CommonViewHolder holder, final AppInfo appInfo, final int position, int itemViewType) {
        holder.setImage(R.id.app_icon, appInfo.getIcon());
        holder.setText(R.id.child_app_name, appInfo.getTitle());
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, appInfo, position);
                }
            }
        });
        String packageName = appInfo.getPackageName();
        // The summary view is visible only in summary mode, but the default branch below still
        // writes text into it.
        holder.setVisible(R.id.app_summary, mShowSummary);
        // Types 100, 101 and 102 write into the view chosen by getSummaryViewId. Type 102 formats
        // the app's priority as minutes, so a priority of 90 is passed to formatMinutes as 90.
        if (itemViewType == 100) {
            holder.setTextRes(getSummaryViewId(), R.string.main_setting_whitelist_title);
        } else if (itemViewType == 102) {
            String text = TimeUtils.formatMinutes(mContext, appInfo.getPriority());
            holder.setTextString(getSummaryViewId(), text);
        } else if (itemViewType == 101) {
            holder.setTextRes(getSummaryViewId(),  R.string.web_app_forbid);
        } else {
            // Any other type shows the group-map label in app_summary and hides the time view.
            holder.setTextString(R.id.app_summary, getChildLimitText(packageName));
            holder.setVisible(R.id.app_limit_time, false);
        }
        // Runs after the type-based text, so a member of mGroupInfo ends with the group's rule
        // label in app_summary.
        if (mShowSummary && mGroupInfo != null) {
            List<String> packageNames = mGroupInfo.getPackageNames();
            if (packageNames != null && packageNames.contains(packageName)) {
                holder.setTextRes(R.id.app_summary, getLimitTextRes(mGroupInfo.getType()));
            }
        }
        HwCheckBox checkBox = holder.findView(R.id.checkbox_app_limit_child);
        if (mShowSummary) {
            checkBox.setVisibility(View.VISIBLE);
            Boolean checked = mCheckedStates.get(packageName);
            boolean isChecked = checked != null ? checked : false;
            // Removes the previous listener before restoring the stored state. On a recycled
            // holder, the old listener would otherwise fire for another row's package and record a
            // wrong state.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is stored only when a child-checked listener is registered.
                    // Without one, a tap changes the box but not mCheckedStates.
                    if (mOnChildCheckedListener != null) {
                        setChecked(packageName, isChecked);
                        mOnChildCheckedListener.onChildChecked(buttonView, appInfo, position, isChecked);
                    }
                }
            });
            // The arrow and the checkbox take turns: checkbox in summary mode, arrow otherwise.
            holder.findView(R.id.arrow).setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            holder.findView(R.id.arrow).setVisibility(View.VISIBLE);
        }
    }

    private void bindDivider(CommonViewHolder holder, int position) {
        // In summary mode every row except the first gets the thin child divider, and group
        // dividers never show.
        if (mShowSummary) {
            if (position == 0) {
                holder.setVisible(R.id.child_divider, false);
            } else {
                holder.setVisible(R.id.child_divider, true);
            }
            holder.setVisible(R.id.group_divider, false);
        } else {
            int type = getItemViewType(position);
            // The first row compares with itself, so it never opens a section.
            int preType = position > 0 ? getItemViewType(position - 1) : type;
            // A group divider marks where the view type changes from the previous row. For
            // example, a type 102 row after a type 100 row shows the group divider and hides the
            // child divider.
            if (position != 0 && type != preType) {
                holder.setVisible(R.id.group_divider, true);
                holder.setVisible(R.id.child_divider, false);
            } else {
                holder.setVisible(R.id.group_divider, false);
                if (position == 0) {
                    holder.setVisible(R.id.child_divider, false);
                } else {
                    holder.setVisible(R.id.child_divider, true);
                }
            }
        }
    }

    private void notifyCountChanged() {
        int count = countGroups();
        // If no listener is set, mLastCount stays unchanged, so the first count after a listener
        // is attached is only stored, not reported.
        if (count != mLastCount && mOnCountChangedListener != null) {
            if (mLastCount != -1) {
                mOnCountChangedListener.onCountChanged(count);
            }
            mLastCount = count;
        }
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        mOnCountChangedListener = listener;
    }

    public void setOnChildCheckedListener(OnChildCheckedListener listener) {
        this.mOnChildCheckedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void bindItem(CommonViewHolder holder, Object item, int position) {
        // The type is read from mItemList at this position, the same list the item came from.
        int itemViewType = getItemViewType(position);
        bindDivider(holder, position);
        if (itemViewType == 104) {
            // A row whose item class does not match its type keeps the divider but is left
            // otherwise unbound.
            if (item instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) item;
                bindGroupItem(holder, groupInfo, position);
            }
        } else {
            if (item instanceof AppInfo) {
                AppInfo childInfo = (AppInfo) item;
                bindChildItem(holder, childInfo, position, itemViewType);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> searchList = new ArrayList<>();
                // An empty query restores the full list itself, not a copy.
                if (constraint.toString().isEmpty()) {
                    searchList = mAppList;
                } else {
                    // Both sides are lower-cased with Locale.ENGLISH, so the match ignores case
                    // for Latin letters whatever the device locale.
                    String filterString = constraint.toString().toLowerCase(Locale.ENGLISH);
                    for (Object item : mAppList) {
                        if (item instanceof AppInfo) {
                            AppInfo appInfo = (AppInfo) item;
                            String title = appInfo.getTitle().toString();
                            if (title.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                                searchList.add(item);
                            }
                        } else if (item instanceof GroupInfo) {
                            GroupInfo groupInfo = (GroupInfo) item;
                            String groupName = groupInfo.getGroupName();
                            if (groupName.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                                searchList.add(item);
                            } else {
                                List<String> groupSubNames = getGroupSubNames(mContext, groupInfo);
                                for (String name : groupSubNames) {
                                    if (name.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                                        searchList.add(item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = searchList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values instanceof List) {
                    // Only the shown list is swapped; mAppList keeps the full data for the next
                    // search and for getCheckedItems.
                    mItemList = (List<Object>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * getCheckedItems.
     * @return get checked AppInfos.
     */
    public List<Object> getCheckedItems() {
        List<Object> objectList = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        // Collects every package whose state is true, including packages hidden by the current
        // filter.
        for (Map.Entry<String, Boolean> entry : mCheckedStates.entrySet()) {
            Boolean value = entry.getValue();
            if (value != null && value) {
                packageNames.add(entry.getKey());
            }
        }
        // Results follow the order of the full list. Checked packages that are not in it are left
        // out.
        for (Object item : mAppList) {
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                if (packageNames.contains(appInfo.getPackageName())) {
                    objectList.add(item);
                }
            }
        }
        return objectList;
    }

    /**
     * isAllChecked.
     *
     * @return all AppInfos checkbox isChecked or has an unchecked checked box.
     */
    public boolean isAllChecked() {
        // Checks only the rows now shown. An empty list, or one with only groups, counts as all
        // checked.
        for (int i = 0, size = getItemCount(); i < size; i++) {
            Object item = mItemList.get(i);
            if (item instanceof AppInfo) {
                String packageName = ((AppInfo) item).getPackageName();
                Boolean isChecked = mCheckedStates.get(packageName);
                if (isChecked == null || !isChecked) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasCheckedItem() {
        // Looks at every stored state, so an item hidden by the filter can still make this true.
        for (Map.Entry<String, Boolean> entry : mCheckedStates.entrySet()) {
            Boolean value = entry.getValue();
            if (value != null && value) {
                return true;
            }
        }
        return false;
    }

    public void setAllChecked(boolean isChecked) {
        // Changes only the rows now shown and refreshes each changed row by its index, so items
        // hidden by the filter keep their previous states.
        for (int i = 0, size = getItemCount(); i < size; i++) {
            Object item = mItemList.get(i);
            if (item instanceof AppInfo) {
                String packageName = ((AppInfo) item).getPackageName();
                mCheckedStates.put(packageName, isChecked);
                notifyItemChanged(i);
            }
        }
    }

    public void setData(List<Object> appList) {
        if (appList == null) {
            Logger2.error(TAG, "setData -> appList is null");
            return;
        }
        // On the first load there were no rows before, so an insert of the whole range is enough;
        // later loads redraw everything.
        if (mItemList == null) {
            mItemList = appList;
            notifyItemRangeInserted(0, appList.size());
        } else {
            mItemList = appList;
            notifyDataSetChanged();
        }
        // Re-points the filter source at the new list, dropping any earlier filtered view.
        mAppList = mItemList;
        // Must run after mAppList is updated, because countGroups reads it.
        notifyCountChanged();
    }

    /**
     * setGroupInfo.
     * @param groupInfo groupInfo
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
    }

    public void setGroupInfoMap(Map<String, GroupInfo> groupInfoMap) {
        // Null or empty maps are ignored, so the previous labels stay.
        if (groupInfoMap != null && groupInfoMap.size() != 0) {
            this.mGroupInfoMap = groupInfoMap;
        }
    }

    public void setChecked(String packageName, boolean isChecked) {
        // Stores only; callers must refresh the row themselves for the checkbox to change.
        mCheckedStates.put(packageName, isChecked);
    }
}
