/*
 * Binds a list of AppUsageInfo records to RecyclerView rows that show an icon, a name, a formatted
 * elapsed time and a progress bar driven by the launch count. The constructor chosen fixes how
 * clicks work. With a listener, every row forwards its clicks to that listener and hides the right
 * arrow. Without one, each row opens AppUsageDetailActivity and passes its record as the "info"
 * extra. The list is kept by reference, so changes the caller makes appear after a notify call.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.activity.AppUsageDetailActivity;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class AppStatAdapter extends RecyclerView.Adapter<AppStatAdapter.AppStatViewHolder> {
    private static final String TAG = "AppStatAdapter";

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int.
     */
    private static final int DAY_IN_MILLI = 24 * 60 * 60 * 1000;

    private final Context context;

    private final List<AppUsageInfo> appUsageList;

    /**
     * Starts false; when true, onBindViewHolder caps the displayed elapsed time at DAY_IN_MILLI.
     */
    private boolean limitToOneDay;

    /**
     * Set by the constructor, and true only when an item click listener was passed; it is read
     * both when holders are created and when rows are bound.
     */
    private boolean clickable;

    private View.OnClickListener itemClickListener;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param appUsageList 应用数据集
     */
    public AppStatAdapter(Context context, List<AppUsageInfo> appUsageList) {
        this.context = context;
        this.appUsageList = appUsageList;
        clickable = false;
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param appUsageList 应用数据集
     * @param itemClickListener item点击事件
     */
    public AppStatAdapter(Context context, List<AppUsageInfo> appUsageList,
            View.OnClickListener itemClickListener) {
        this.context = context;
        this.appUsageList = appUsageList;
        this.itemClickListener = itemClickListener;
        clickable = true;
    }

    @NonNull
    @Override
    public AppStatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        if (viewGroup == null) {
            Logger2.error(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        // Inflating against the parent with attachToRoot false applies the layout params of
        // app_stat_list_item and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.app_stat_list_item, viewGroup, false);
        AppStatViewHolder viewHolder = new AppStatViewHolder(view);
        // The shared listener is set once per holder here, so a recycled holder keeps it without
        // being rebound.
        if (clickable) {
            viewHolder.itemView.setOnClickListener(itemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AppStatViewHolder viewHolder, final int position) {
        if (appUsageList == null || appUsageList.isEmpty()) {
            Logger2.error(TAG, "onBindViewHolder -> get illegal mAppUsageInfoList");
            return;
        }

        final AppUsageInfo appUsageInfo = appUsageList.get(position);
        if (appUsageInfo == null) {
            Logger2.error(TAG, "onBindViewHolder -> get null appUsageInfo at position:" + position);
            return;
        }

        final Drawable appIcon = appUsageInfo.getIcon();
        viewHolder.appIcon.setBackground(appIcon);

        final String appName = appUsageInfo.getAppName();
        viewHolder.appName.setText(appName);

        long elapsed = appUsageInfo.getTimeElapsed();
        // Example with the cap on: 30 hours (108,000,000 ms) is shown as 24 hours, while 5 hours
        // stays unchanged.
        if (limitToOneDay && elapsed > DAY_IN_MILLI) {
            elapsed = DAY_IN_MILLI;
        }
        final String elapsedTime = TimeUtils.formatElapsedTime(context, elapsed);
        viewHolder.elapsedTime.setText(elapsedTime);

        // The bar's range is 0 to 100 and the raw launch count is used as the progress, so a count
        // above 100 shows as a full bar.
        viewHolder.progressBar.setMax(100);
        viewHolder.progressBar.setProgress(appUsageInfo.getLaunchCount());

        if (clickable) {
            viewHolder.rightArrow.setVisibility(View.GONE);
        }
        // Each bind installs a new listener that captures this position's record, so a recycled
        // row opens the detail page for the record it now shows.
        if (!clickable) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailActivity(appUsageInfo);
                }
            });
        }

        // The divider is hidden on the last row only and shown explicitly on every other row,
        // because a recycled holder may still carry the hidden state from an earlier last row.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return appUsageList.size();
    }

    /**
     * 传入应用信息
     *
     * @param appInfo 应用信息
     */
    private void startDetailActivity(@NonNull AppUsageInfo appInfo) {
        // An Intent cannot be built without a context, so the click is only logged.
        if (context == null) {
            Logger2.error(TAG, "startDetailActivity -> get illegal params");
            return;
        }
        Intent intent = new Intent(context, AppUsageDetailActivity.class);
        // AppUsageInfo must be Parcelable or Serializable for this putExtra call to compile; the
        // detail screen receives the record under the key "info".
        intent.putExtra("info", appInfo);
        // A missing activity is logged so the click handler does not crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "startDetailActivity -> find ActivityNotFoundException");
        }
    }

    /**
     * Caches the row's child views, each looked up once by id when the holder is created.
     */
    static class AppStatViewHolder extends RecyclerView.ViewHolder {
        HwImageView appIcon;

        HwTextView appName;

        HwTextView elapsedTime;

        HwProgressBar progressBar;

        View divider;

        HwImageView rightArrow;

        AppStatViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
            elapsedTime = view.findViewById(R.id.elapsed_time);
            progressBar = view.findViewById(R.id.progress_time);
            divider = view.findViewById(R.id.divider);
            rightArrow = view.findViewById(R.id.icon_right_arrow);
        }
    }

}
