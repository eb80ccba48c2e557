/*
 * Card showing how much time was used and how much is allowed, taken from a TimeLimitEvent.
 * refresh stores the event and updateCard renders it, but only after makeContentView has found the
 * text views and set initFinished, and at that point the stored event is applied. updateTime
 * changes the allowed time on the stored event and renders it again. A null event, or one whose
 * isEnabled is true, shows the default empty state. The per-account priority defaults to 1 when
 * the rule version is 0 and to 0 otherwise.
 */
package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.event.BaseEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;
import com.hihonor.parentcontrol.parent.ui.activity.UsageStatActivity;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * 使用统计卡片
 */
public class UsageStatCard extends BaseCard {
    /**
     * 上下文
     */
    private Context context = null;

    private BarChart barChart;

    private HwTextView useTimeText;

    private HwTextView allowTimeText;

    /**
     * Stored by refresh and reused by makeContentView and updateTime, so both render the last
     * delivered event.
     */
    private TimeLimitEvent usageEvent;

    /**
     * Set only in makeContentView after initView, so updateCard never writes to text views that
     * are still null.
     */
    private boolean initFinished = false;

    /**
     * With a null argument, context stays null and loadPriority is not called, so priority stays
     * 0.
     */
    public UsageStatCard(HwCard.Builder builder, Context mContext) {
        super(builder);
        if (builder == null || mContext == null) {
            Logger2.error("UsageStatCard", "UsageStatCard -> null para");
            return;
        }
        context = mContext;
        title = context.getString(R.string.usage_statistics);
        builder.setSmallIcon(R.drawable.ic_usagestat).setHeaderType(4097).setTitle(title);
        builder.setContentMinHeightDp(0);
        loadPriority();
    }

    /**
     * A value of -1 means no limit and clears the text, as does a true result from
     * isNeedShowContractCard for the current account. Any other value is formatted with
     * formatElapsedTime.
     */
    private void initAllowTextView(long millTime) {
        if (context == null || allowTimeText == null) {
            Logger2.error("UsageStatCard", "initAllowTextView -> get null context or view");
            return;
        }
        // -1 表示不限时
        if (millTime != -1L && !ContractUtils.isNeedShowContractCard(
                MainPresenter.getCurrentAccountId())) {
            String text = context.getResources().getString(R.string.main_setting_time_title_2);
            // Locale.ROOT fixes how the surrounding format is applied. The time text itself comes
            // from TimeUtils using context.
            String setText = String
                    .format(Locale.ROOT, text, TimeUtils.formatElapsedTime(context, millTime));
            allowTimeText.setText(setText);
        } else {
            allowTimeText.setText("");
        }
    }

    /**
     * The empty state shows the no_statistics text for usage and an empty allowed-time line.
     */
    private void initDefaultEmptyCard() {
        Logger2.info("UsageStatCard", "initDefaultEmptyCard -> start init");
        initUseTextView(0);
        initAllowTextView(-1L);
    }

    /**
     * A positive time is appended as a time span. Zero or a negative value shows no_statistics,
     * sized at 18 sp converted to pixels.
     */
    private void initUseTextView(long millTime) {
        if (context == null || useTimeText == null) {
            Logger2.error("UsageStatCard", "initUseTextView -> get null context or view");
            return;
        }
        SpannableStringBuilder textSpan = new SpannableStringBuilder("");

        int textSize = BarChartUtils.sp2px(context, 18);

        if (millTime > 0) {
            TimeUtils.appendTimeSpan(context, textSpan, millTime);
        } else {
            TimeUtils.appendSpan(textSpan, context.getString(R.string.no_statistics), textSize);
        }
        Logger2.debug("UsageStatCard", "textSpan:" + textSpan.toString());
        useTimeText.setText(textSpan);
    }

    private void initView(View view) {
        Logger2.debug("UsageStatCard", "initView start");
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        barChart.setVisibility(View.GONE);
        useTimeText = (HwTextView) view.findViewById(R.id.use_time_text);
        allowTimeText = (HwTextView) view.findViewById(R.id.allow_time_text);
    }

    private void updateCard(TimeLimitEvent mEvent) {
        if (!initFinished) {
            Logger2.warn("UsageStatCard", "updateCard -> init not finish");
            return;
        }
        long useTime;
        long allowTime;
        // Values are rendered only when isEnabled returns false. A null event or an enabled one
        // falls back to the empty state.
        if (mEvent != null && !mEvent.isEnabled()) {
            useTime = mEvent.getSum();
            allowTime = mEvent.getAllowTime();
            initUseTextView(useTime);
            initAllowTextView(allowTime);
        } else {
            Logger2.error("UsageStatCard", "updateCard -> get empty barChartEvent");
            initDefaultEmptyCard();
        }
    }

    @Override
    public void loadPriority() {
        String accountId = MainPresenter.getCurrentAccountId();
        // A missing account id takes the else branch, so its default is 0.
        if (accountId != null && BindAccountDbHelper.getInstance().getRuleVersion(accountId) == 0) {
            priority = SharedPreferencesUtils.getIntValueForUser(
                    context, accountId, SharedPreferencesUtils.getEnglishString(context, R.string.usage_statistics), 1);
        } else {
            priority = SharedPreferencesUtils.getIntValueForUser(
                    context, accountId, SharedPreferencesUtils.getEnglishString(context, R.string.usage_statistics), 0);
        }
    }

    /**
     * 更新卡片
     *
     * @param event 事件
     */
    public void refresh(BaseEvent event) {
        // Any other type, including null, is dropped, and the stored event stays unchanged.
        if (!(event instanceof TimeLimitEvent)) {
            Logger2.error("UsageStatCard", "refresh -> event type error");
            return;
        }
        Logger2.debug("UsageStatCard", "refresh -> set mBarChartEvent data");
        usageEvent = (TimeLimitEvent) event;
        updateCard(usageEvent);
    }

    /**
     * Overwrites the allow time in the cached event and redraws. Before refresh has supplied an
     * event there is nothing to overwrite, and the call is ignored.
     */
    public void updateTime(long time) {
        if (!initFinished || usageEvent == null) {
            Logger2.warn("UsageStatCard", "updateCard -> init not finish");
            return;
        }
        // This changes the stored event object itself, so any other holder of the same instance
        // sees the new allowed time.
        usageEvent.setAllowTime(time);
        updateCard(usageEvent);
    }

    @Override
    public View makeContentView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) {
            return null;
        }
        View convertView = layoutInflater.inflate(R.layout.usagestat_card_layout, null);
        context = convertView.getContext();
        initView(convertView);
        // This must be set before the updateCard call below, or the stored event would be rejected
        // by the initFinished check.
        initFinished = true;
        updateCard(usageEvent);
        return convertView;
    }

    /**
     * 卡片点击跳转监听
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        Logger2.info("UsageStatCard", "onClick");
        // With no context (a null constructor argument and no view built yet), a click does
        // nothing.
        if (null != context) {
            Intent intent = new Intent(context, UsageStatActivity.class);
            context.startActivity(intent);
        }
    }
}
