/*
 * Provides the shared screen for app usage lists: range toggle buttons, a RecyclerView and an
 * empty view, with the rows supplied by a subclass through refreshData. dateRange holds the chosen
 * range (0 today, 1 yesterday, 2 seven days) and is shared with subclasses; a button click stores
 * the new range, re-checks the buttons and asks for fresh data. onCreate must run first so that
 * context is set, as onCreateView returns null without it. showDataDelayed switches between the
 * list and the empty view through a Handler after an optional delay.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtoggle.widget.HwToggleButton;

/**
 * 展示应用使用时长的页面
 */
public abstract class BaseAppUsageFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = "BaseAppUsageFragment";

    /**
     * 默认不展示列表
     */
    protected boolean listVisible = true;
    /**
     * Local information, hold context
     */
    protected Context context;

    /**
     * RecyclerView布局管理器
     */
    private LinearLayoutManager layoutManager;
    
    /**
     * Read by refreshButtonState, which resets any value outside 0..2 to 0, and passed to
     * refreshData.
     */
    protected int dateRange = 0;

    private HwToggleButton todayButton;

    private HwToggleButton yesterdayButton;

    private HwToggleButton weeksButton;

    private HwRecyclerView recyclerView;

    private View emptyView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // context comes from getActivity in onCreate; without it no view is built.
        if (inflater == null || context == null) {
            Logger2.error(TAG, "onCreateView -> get null params");
            return null;
        }
        View mainView = inflater.inflate(
                R.layout.fragment_base_app_usage, container, false);

        initView(mainView);

        // Return to view
        return mainView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public void onClick(final View clickView) {
        if (clickView == null) {
            Logger2.error(TAG, "onClick -> get null view");
            return;
        }
        int viewId = clickView.getId();
        // An unrecognised id leaves dateRange unchanged, but the buttons and data are still
        // refreshed below.
        if (viewId == R.id.today_button) {
            // Today button clicked, check and refresh the list
            Logger2.info(TAG, "onClick -> today");
            dateRange = 0;
        } else if (viewId == R.id.weeks_button) {
            // weeks button clicked, check and refresh the list
            Logger2.info(TAG, "onClick -> weeks");
            dateRange = 2;
        } else if (viewId == R.id.yesterday_button) {
            // yesterday button clicked, check and refresh the list
            Logger2.info(TAG, "onClick -> yesterday");
            dateRange = 1;
        } else {
            // Do nothing
            Logger2.warn(TAG, "onClick -> get illegal viewId");
        }
        // 刷新数据
        refreshButtonState();
        // Clicks refresh with no delay, unlike the 1000 ms first load from initView.
        refreshData(dateRange, 0);
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        if (view == null) {
            Logger2.error(TAG, "initView -> view is null");
            return;
        }
        recyclerView = view.findViewById(R.id.app_stat_recycle);
        emptyView = view.findViewById(R.id.empty_view);
        // 初始化按钮
        todayButton = view.findViewById(R.id.today_button);
        yesterdayButton = view.findViewById(R.id.yesterday_button);
        weeksButton = view.findViewById(R.id.weeks_button);

        // 设置RecyclerView布局
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // set buttonClick
        todayButton.setOnClickListener(this);
        yesterdayButton.setOnClickListener(this);
        // The yesterday button keeps its listener but is hidden, so a click can only choose range
        // 0 or 2.
        yesterdayButton.setVisibility(View.GONE);
        weeksButton.setOnClickListener(this);

        // 刷新按钮状态
        refreshButtonState();

        // 开始读取,默认1秒后展示空界面，如果延时了没有读取到内容，则展示空
        refreshData(dateRange, 1000);
    }

    /**
     * 刷新界面
     *
     * @param dateRangeCode 代码
     * @param timeDelayed   时间
     */
    public abstract void refreshData(int dateRangeCode, int timeDelayed);

    /**
     * Redraws every row of the installed adapter; does nothing before the list or an adapter is
     * set up.
     */
    public void refreshAdapter() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    protected void refreshButtonState() {
        // Before initView the buttons are null, so dateRange is left unchecked here.
        if (todayButton == null || yesterdayButton == null || weeksButton == null) {
            // 出现错误
            return;
        }
        // 全部置为未选中
        todayButton.setChecked(false);
        yesterdayButton.setChecked(false);
        weeksButton.setChecked(false);

        // 选择按键
        if (dateRange == 0) {
            todayButton.setChecked(true);
        } else if (dateRange == 1) {
            yesterdayButton.setChecked(true);
        } else if (dateRange == 2) {
            weeksButton.setChecked(true);
        } else {
            // 异常数值
            Logger2.error(TAG, "refreshButtonCheckState -> get illegal button state");
            todayButton.setChecked(true);
            // Resetting to today keeps the range and the checked button in step before refreshData
            // reads dateRange.
            dateRange = 0;
        }
    }

    /**
     * recyclerView is set in initView and not null-checked here, so this must be called after
     * onCreateView has built the view.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // 设置适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * show Data with delay
     *
     * @param showEmptyView true: EmptyView;  false: listView
     * @param delayTime delay time
     */
    protected void showDataDelayed(final boolean showEmptyView, int delayTime) {
        // The posted task reads this field when it runs, not the argument, so the newest call
        // wins: an empty list posting true with 1000 ms, then data posting false with 0, leaves
        // both tasks applying false and the list showing.
        this.listVisible = showEmptyView;
        // new Handler() binds to the calling thread's Looper, so callers need a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setEmptyViewVisible(listVisible);
                setRecyclerVisible(!listVisible);
            }
        }, delayTime);
    }

    /**
     * The parameter just selects VISIBLE (true) or GONE (false); both setters skip views not yet
     * found.
     */
    protected void setEmptyViewVisible(boolean loading) {
        if (emptyView != null) {
            emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRecyclerVisible(boolean loading) {
        if (recyclerView != null) {
            recyclerView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
