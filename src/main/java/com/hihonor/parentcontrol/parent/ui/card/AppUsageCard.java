/*
 * Shows the current account's per-app usage list inside a card. refresh stores an
 * AppUsageListEvent and copies its list into appUsageList, which the AppStatAdapter built in
 * makeContentView uses as its data. Because refresh can arrive before the view is inflated,
 * updateCard does nothing until makeContentView sets initFinished, and makeContentView then
 * applies the stored event. A null or empty list shows the emptyText view instead of rows.
 * refreshIcon patches one item's icon in place, and a click opens AppUsageActivity.
 */
package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.AppUsageInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.BaseEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.activity.AppUsageActivity;
import com.hihonor.parentcontrol.parent.ui.adapter.AppStatAdapter;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * APP使用情况卡片视图
 */
public class AppUsageCard extends BaseCard {
    /**
     * 上下文
     */
    private Context context;

    /**
     * Last event passed to refresh, kept so that makeContentView can apply it once the views
     * exist.
     */
    private AppUsageListEvent appListEvent;

    /**
     * The adapter is bound to this same list object, so updateCard refills it with clear and
     * addAll instead of assigning a new list.
     */
    private List<AppUsageInfo> appUsageList = new ArrayList<>();

    private HwRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private AppStatAdapter adapter;

    private HwTextView emptyText;

    /**
     * Set only in makeContentView after initView, so updateCard never touches recyclerView,
     * adapter or emptyText while they are still null.
     */
    private boolean initFinished = false;

    public AppUsageCard(HwCard.Builder builder, Context mContext) {
        super(builder);
        // With a null argument, context stays null and no title is set, and priority keeps its
        // default of 0.
        if (builder == null || mContext == null) {
            Logger2.error("AppUsageCard", "AppUsageCard -> null para");
            return;
        }
        this.context = mContext;
        title = context.getString(R.string.app_usage_title);
        builder.setSmallIcon(R.drawable.ic_appusage)
            .setHeaderType(4097)
            .setTitle(title);
        builder.setContentMinHeightDp(0);
        // loadPriority reads SharedPreferences through context, so it must run after context is
        // assigned above.
        loadPriority();
    }

    private void initDefaultEmptyCard() {
        Logger2.info("AppUsageCard", "initDefaultEmptyCard -> start init");
        emptyText.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        if (context == null) {
            Logger2.error("AppUsageCard", "initView -> get null context");
            return;
        }
        recyclerView = (HwRecyclerView) view.findViewById(R.id.app_stat_recycle);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Because the adapter holds appUsageList itself, a later clear and addAll followed by
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new AppStatAdapter(context, appUsageList, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // logList and initDefaultEmptyCard dereference emptyText, so they can only run after this
        // lookup, which the initFinished check guarantees.
        emptyText = (HwTextView) view.findViewById(R.id.no_app_stat);
    }

    /**
     * Besides logging each entry, this sets the empty state: emptyText is hidden for a non-empty
     * list and shown for a null or empty one.
     */
    private void logList(List<AppUsageInfo> appUsageInfoList) {
        if (appUsageInfoList != null && !appUsageInfoList.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            for (AppUsageInfo info : appUsageInfoList) {
                Logger2.debug("AppUsageCard", "logList -> info:" + info);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, an event delivered before the card is inflated is stored by refresh, ignored
     * here, and then applied when makeContentView calls this again.
     */
    private void updateCard(AppUsageListEvent mEvent) {
        if (!initFinished) {
            Logger2.warn("AppUsageCard", "updateCard -> init not finish");
            return;
        }
        // When the event or its list is null, only the empty text is made visible, and
        // appUsageList keeps its previous contents.
        if (mEvent != null && mEvent.getAppList() != null) {
            if (appUsageList == null) {
                appUsageList = new ArrayList<>();
            }
            appUsageList.clear();
            appUsageList.addAll(mEvent.getAppList());
            logList(appUsageList);
            adapter.notifyDataSetChanged();
        } else {
            Logger2.error("AppUsageCard", "updateCard -> get null appListEvent or null list");
            initDefaultEmptyCard();
        }
    }

    /**
     * Priority is read per account under the title's English string. The default is 1002 (hidden) when the
     * account's rule version is 0. It is 1 otherwise, including when there is no current account.
     */
    @Override
    public void loadPriority() {
        String statusId = MainPresenter.getCurrentAccountId();
        if (statusId != null && BindAccountDbHelper.getInstance().getRuleVersion(statusId) == 0) {
            priority = SharedPreferencesUtils.getIntValueForUser(
                    context, statusId, SharedPreferencesUtils.getEnglishString(context, R.string.app_usage_title),
                    1000 + 2);
        } else {
            priority = SharedPreferencesUtils.getIntValueForUser(
                    context, statusId, SharedPreferencesUtils.getEnglishString(context, R.string.app_usage_title),
                    1);
        }
    }

    /**
     * Redraws every row without changing the data, and does nothing before makeContentView has
     * created the adapter.
     */
    public void notifyCard() {
        Logger2.debug("AppUsageCard", "notifyCard -> notify card");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新卡片
     *
     * @param event 事件
     */
    public void refresh(BaseEvent event) {
        Logger2.info("AppUsageCard", "refresh AppUsageCard");
        // Any other event type, including null, is logged and dropped, and the stored event stays
        // unchanged.
        if (!(event instanceof AppUsageListEvent)) {
            Logger2.error("AppUsageCard", "refresh -> event type error");
            return;
        }
        Logger2.debug("AppUsageCard", "refresh -> set mBarChartEvent data");
        appListEvent = (AppUsageListEvent) event;
        updateCard(appListEvent);
    }

    /**
     * Sets the icon on the first item whose package name matches and redraws that row. A null or
     * empty package name or a null icon returns at once.
     */
    public void refreshIcon(String pkgName, Drawable icon) {
        if (TextUtils.isEmpty(pkgName) || icon == null) {
            return;
        }
        int notifyIndex = 0;
        for (int i = 0; i < appUsageList.size(); i++) {
            AppUsageInfo info = appUsageList.get(i);
            if (info.getPackageName().equals(pkgName)) {
                notifyIndex = i;
                Logger2.info("AppUsageCard", "usage refreshIcon  update icon");
                info.setIcon(icon);
                break;
            }
        }
        // If no package matches, notifyIndex keeps its start value of 0, so row 0 is redrawn.
        adapter.notifyItemChanged(notifyIndex);
    }

    @Override
    public View makeContentView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) {
            return null;
        }
        View convertView = layoutInflater.inflate(R.layout.appusage_card_layout, null);
        // context is replaced by the inflated view's context, which initView and onClick then use.
        context = convertView.getContext();
        initView(convertView);
        // This must be set before the updateCard call below, or the stored event would be rejected
        // by the initFinished check.
        initFinished = true;
        updateCard(appListEvent);
        return convertView;
    }

    /**
     * 卡片点击跳转监听
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        // With no context (a null constructor argument and no view built yet), a click does
        // nothing.
        if (null != context) {
            Intent intent = new Intent(context, AppUsageActivity.class);
            context.startActivity(intent);
        }
    }
}
