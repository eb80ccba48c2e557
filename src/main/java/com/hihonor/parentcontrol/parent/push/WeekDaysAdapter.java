/*
 * Supplies list rows that pair each weekday name with a checkbox showing a boolean flag. The
 * constructor loads the weekday labels from a string array resource, passes them through
 * WeekShiftUtils.shiftStringWeek and copies the flags. getView inflates a row or reuses one, keeps
 * the row's text view and checkbox in a ViewHolder stored as the view tag, and fills both for the
 * given position.
 */
package com.hihonor.parentcontrol.parent.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.apptime.WeekShiftUtils;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * List adapter showing the week days with their checked status.
 *
 */
public class WeekDaysAdapter extends BaseAdapter {

    /**
     * Copy of the caller's flags. Its length sets the row count, and index i sets the checkbox of
     * row i.
     */
    private boolean[] checked;

    private LayoutInflater inflater;

    /**
     * Weekday labels after shifting, indexed the same way as checked, so there must be at least
     * checked.length entries.
     */
    private String[] weekNames;

    private Context context;

    /**
     * Instantiates a new week days adapter.
     *
     * @param context The context
     * @param checked The week days checked status
     */
    public WeekDaysAdapter(Context context, boolean[] checked) {
        if (context != null) {
            this.context = context;
            Resources res = context.getResources();
            String[] oldWeekdayShow = res.getStringArray(R.array.week_hobby);
            weekNames = WeekShiftUtils.shiftStringWeek(oldWeekdayShow);
        }
        inflater = LayoutInflater.from(context);
        if (checked != null) {
            // Cloned, so later changes to the caller's array are not shown until a new adapter is
            // built.
            this.checked = checked.clone();
        }
    }

    private void bindViews(View view, ViewHolder holder) {
        holder.dayText = view.findViewById(R.id.multi_day);
        holder.dayCheck = view.findViewById(R.id.day_check);
        // The checkbox is made non-clickable, so it only shows the state in checked; nothing in
        // this adapter writes to that array.
        holder.dayCheck.setClickable(false);
    }

    @Override
    public int getCount() {
        return checked.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position; there is no separate item object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, which is why the InflateParams lint warning is
            // suppressed. The holder is set as the tag, so recycled views skip findViewById.
            view = inflater.inflate(R.layout.dialog_list_item, null);
            holder = new ViewHolder();
            bindViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both views are set on every call because a recycled view still holds the previous row's
        // text and check state.
        holder.dayText.setText(weekNames[position]);
        holder.dayCheck.setChecked(checked[position]);
        return view;
    }

    /**
     * ViewHolder inner class
     *
     */
    public static final class ViewHolder {

        /**
         * HwTextView dayText
         */
        public HwTextView dayText;

        /**
         * HwCheckBox dayCheck
         */
        public HwCheckBox dayCheck;
    }
}
