/*
 * Shows the geofences of the account cached under "my_last_selected_account" as cards that the
 * user can drag to reorder and mark for removal, then writes the result back and pushes it as a
 * strategy. showLoading builds the views and calls setupCardList, which reads the geofences from
 * GeofenceDbHelper, formats each card's repeat days and time range, and attaches the adapter plus
 * an ItemTouchHelper. The done button deletes removed geofences, renumbers the rest in card order,
 * and sends the list through StrategyRequestClient, whose result generateCallback records.
 * onActivityResult for request 6 rebuilds every card from fresh database rows, keyed by geofence
 * id.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.ViewHolderListener;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.common.time.TimeFormatter;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.GeoFenceStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GeoFencePdu;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.callback2.GeofenceCardTouchCallback;
import com.hihonor.parentcontrol.parent.ui.list.GeofenceCardAdapter;
import com.hihonor.parentcontrol.parent.ui.card.AppRankItem;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 地理位置管理卡牌列表导航页面
 *
 */
public class EditGeofenceActivity extends BaseMapActivity implements ViewHolderListener {
    private static final String TAG = "EditGeofenceActivity";

    private Context activityContext;

    private HwImageView doneButton;

    private GeofenceCardAdapter cardAdapter;

    private RecyclerView cardListView;

    private ItemTouchHelper itemTouchHelper;

    private LinearLayout noGeofenceLayout;

    /**
     * Cards in the order handed to the adapter; saveGeofenceRules assigns rule ids by walking this
     * list.
     */
    private ArrayList<AppRankItem> cardList = new ArrayList<AppRankItem>();

    /**
     * Scratch list filled by rebuildCardItem during onActivityResult, then copied into cardList.
     */
    private ArrayList<AppRankItem> updatedCardList = new ArrayList<AppRankItem>();

    private String[] weekNames;

    private String accountUid;

    private String deviceId;

    private String userId;

    /**
     * Geofence ids in database order, filled only in onActivityResult so rebuildCardItem can map a
     * card back to its database row.
     */
    private List<String> geofenceIds = new ArrayList<>();

    /**
     * Indices 0..6 as produced by parseRepeatDays; overwritten for each geofence formatted.
     */
    private boolean[] repeatDays = new boolean[7];

    private List<GeofenceInfo> geofenceInfos = new ArrayList<>();

    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Ids in the order first read by setupCardList; syncGeofenceStrategy compares the final list
     * against it.
     */
    private List<String> originalGeofenceIds = new ArrayList<>();

    private View.OnClickListener onDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            Logger2.debug(TAG, "onClick " + view.getId());
            // The order of steps matters: each later step re-reads the database and sees what the
            // earlier step wrote.
            if (view.getId() == R.id.base_add) {
                // Re-read so that removed positions index the current database order.
                geofenceInfos = GeofenceDbHelper.getInstance().getGeofencesByUser(activityContext,
                    getCachedAccountUid());
                selectedPositions = cardAdapter.getRemovedPositions();
                // Each removed position is used as one-based, so position 1 deletes the first
                // geofence read above.
                for (int i : selectedPositions) {
                    GeofenceDbHelper.getInstance().deleteGeofence(activityContext, geofenceInfos.get(i - 1));
                }
                saveGeofenceRules();
                syncGeofenceStrategy();
                cardAdapter.clearRemovedPositions();
                finish();
            }
        }
    };

    private int geofenceCount;

    /**
     * Records the strategy outcome under the "availableDuration" key: state 0 when status is 0,
     * state 1 for any other status.
     */
    private IntPredicate generateCallback = new IntPredicate() {
        /**
         * 策略下发结果回调
         *
         * @param status 0 表示同步策略成功
         * @return 是否成功
         */
        @Override
        public boolean matches(int status) {
            if (status == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateDbHelper.getInstance()
                    .insertOrUpdate(new StrategyStateTable(userId, accountUid, deviceId,
                        "availableDuration", 0));
                return true;
            } else {
                Logger2.debug(TAG, "generate strategy fail");
                StrategyStateDbHelper.getInstance()
                    .insertOrUpdate(new StrategyStateTable(userId, accountUid, deviceId,
                        "availableDuration", 1));
                return false;
            }
        }
    };

    /**
     * 拼装单个地理围栏的卡牌组件
     *
     * @param item  原围栏所对应的项
     * @param index 当前卡牌的序号
     */
    private void rebuildCardItem(AppRankItem item, int index) {
        // The card's getSummary() value is used as its geofence id key.
        String geofenceId = item.getSummary();
        // indexOf returns -1 for an id that is no longer stored, and get(-1) then throws, so every
        // card's id must still be in geofenceInfos.
        int id = geofenceIds.indexOf(geofenceId);
        GeofenceInfo geofenceInfo = geofenceInfos.get(id);
        // The old card title is kept, so cards keep their numbering while every other field is
        // refreshed from the database.
        String title = item.getName();
        String location = geofenceInfo.getPlaceName();
        String detail = geofenceInfo.getSimpleAddress();
        String summary = geofenceInfo.getPlaceAddress();
        String url = activityContext.getResources()
            .getQuantityString(R.plurals.metre_text, geofenceInfo.getRadius(), geofenceInfo.getRadius());
        String subUrl = activityContext.getResources().getString(R.string.guard_radius_text, url);
        String ruleId = geofenceInfo.getRuleId();
        String geofenceId1 = geofenceInfo.getGeofenceId();
        repeatDays = parseRepeatDays(geofenceInfo.getRepeatDay());
        String ruleDetail = null;
        // A start and end of 0 both mean no time range, so only the days are shown; otherwise, for
        // example, days, a space, then "start—end".
        if (geofenceInfo.getStartTime() == 0 && geofenceInfo.getEndTime() == 0) {
            ruleDetail = formatRepeatDays(repeatDays);
        } else {
            ruleDetail = formatRepeatDays(repeatDays) + " " + formatTime(geofenceInfo.getStartTime()) + "—"
                + formatEndTime(geofenceInfo.getEndTime());
        }
        // index is the zero-based card position passed in by onActivityResult.
        AppRankItem newItem = new AppRankItem(title, location, detail, summary, subUrl, geofenceId1, index, ruleId,
            ruleDetail, activityContext);
        updatedCardList.add(newItem);
    }

    /**
     * 解析周期
     *
     * @param repeatDay 周期字符串
     * @return boolean[]
     */
    private boolean[] parseRepeatDays(String repeatDay) {
        // repeatDay must be non-null. Digits 1..6 set the index of the same number, 7 sets index
        // 0, and any other character is ignored. Example: "157" sets indices 1, 5 and 0.
        boolean[] repeatDays = new boolean[7];
        for (int day = 0; day < repeatDay.length(); day++) {
            int index = Character.getNumericValue(repeatDay.charAt(day));
            switch (index) {
                case 1:
                    repeatDays[1] = true;
                    break;
                case 2:
                    repeatDays[2] = true;
                    break;
                case 3:
                    repeatDays[3] = true;
                    break;
                case 4:
                    repeatDays[4] = true;
                    break;
                case 5:
                    repeatDays[5] = true;
                    break;
                case 6:
                    repeatDays[6] = true;
                    break;
                case 7:
                    repeatDays[0] = true;
                    break;
                default:
                    break;
            }
        }
        return repeatDays;
    }

    /**
     * 生成电子围栏策略下发
     */
    private void syncGeofenceStrategy() {
        // Reads the geofences left after saveGeofenceRules, so the pushed strategy carries the
        // renumbered rule ids.
        String accountUid = getCachedAccountUid();
        List<GeofenceInfo> geofenceInfoList = GeofenceDbHelper.getInstance()
            .getGeofencesByUser(activityContext, accountUid);
        GeoFenceStrategyInfo geoFenceStrategyInfo = new GeoFenceStrategyInfo();
        geoFenceStrategyInfo.setGeoFenceInfoList(geofenceInfoList);
        GeoFencePdu geoFenceStrategyPdu = new GeoFencePdu();
        geoFenceStrategyPdu.setGeoFenceStrategyInfo(geoFenceStrategyInfo);
        final ArrayList<Long> appTimers = new ArrayList<>();
        List<String> geofenceIdList = new ArrayList<>();
        List<GeofenceInfo> geofenceInfos = GeofenceDbHelper.getInstance()
            .getGeofencesByUser(activityContext, getCachedAccountUid());
        for (GeofenceInfo geofenceInfo : geofenceInfos) {
            geofenceIdList.add(geofenceInfo.getGeofenceId());
        }
        boolean isDeleteAll = false;
        // List.equals is order-sensitive, so a changed order as well as an added or removed id
        // sets isDeleteAll.
        if (!geofenceIdList.equals(originalGeofenceIds)) {
            isDeleteAll = true;
        }
        String traceId = TraceIdGenerator.generate();
        StrategyRequestClient.getInstance()
            .sendStrategy(accountUid, geoFenceStrategyPdu, generateCallback, isDeleteAll, traceId);
    }

    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid enter");
        // Every database read in this activity is keyed by this stored value, not by the
        // accountUid field.
        return SharedPreferencesUtils.getStringValue(activityContext, "my_last_selected_account");
    }

    /**
     * endMinutes of 1440 (24 × 60) or more is wrapped in the next_day string; the time text itself
     * comes from formatTime.
     */
    private String formatEndTime(int endMinutes) {
        String time = formatTime(endMinutes);
        if (isNextDay(endMinutes)) {
            return this.activityContext.getString(R.string.next_day, new Object[]{time});
        }
        return time;
    }

    private String formatRepeatDays(boolean[] repeatDays) {
        StringBuilder res = new StringBuilder();
        int dayCount = 0;
        int checkDays = 0;
        // Indices 1..6 map to weekNames[0..5] and checkDays sums them; index 0 is appended last as
        // weekNames[6]. Each name gets a leading space, and no selected day gives "".
        for (int i = 1; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                res.append(" ").append(this.weekNames[i - 1]);
                dayCount++;
                checkDays += i;
            }
        }
        if (repeatDays[0]) {
            res.append(" ").append(this.weekNames[6]);
            dayCount++;
        }
        // Five days without index 0 whose indices among 1..6 add up to 15, such as 1 to 5
        // (1+2+3+4+5), are shown as a range from weekNames[0] to weekNames[4].
        if (dayCount == 5 && checkDays == 15 && !repeatDays[0]) {
            return getString(R.string.consequent_selected, new Object[]{this.weekNames[0], this.weekNames[4]});
        }
        // All seven indices set gives the everyday text instead of a list of names.
        if (dayCount == 7) {
            return getString(R.string.everyday);
        }
        return res.toString();
    }

    private String formatTime(int minutes) {
        // Minutes become milliseconds, for example 90 gives 5,400,000, and the formatter turns the
        // resulting Calendar into text.
        Calendar calendar = TimeUtils.getCalendarForDuration(minutes * 60L * 1000L);
        TimeFormatter timeFormatter = new TimeFormatter(activityContext, calendar);
        return timeFormatter.format(8);
    }

    private boolean isNextDay(int minutes) {
        return minutes >= 1440;
    }

    private void setupCardList() {
        cardList.clear();
        // The account uid, user id and device id stored here are later used by saveGeofenceRules
        // and generateCallback; userId and deviceId keep their old values when no AccountInfo is
        // returned.
        accountUid = getCachedAccountUid();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
            deviceId = accountInfo.getDeviceId();
        }
        geofenceInfos = GeofenceDbHelper.getInstance().getGeofencesByUser(activityContext,
            accountUid);
        geofenceCount = geofenceInfos.size();
        if (geofenceCount == 0) {
            noGeofenceLayout.setVisibility(View.VISIBLE);
        } else {
            noGeofenceLayout.setVisibility(View.GONE);
        }
        // The title uses the one-based counter, while the card position is index - 1 after the
        // increment, so the first geofence gets title "1" and position 0.
        int index = 1;
        for (GeofenceInfo geofenceInfo : geofenceInfos) {
            String title = activityContext.getResources()
                .getString(R.string.guard_fence_title, String.valueOf(index++));
            String location = geofenceInfo.getPlaceName();
            String detail = geofenceInfo.getSimpleAddress();
            String summary = geofenceInfo.getPlaceAddress();
            String url = activityContext.getResources()
                .getQuantityString(R.plurals.metre_text, geofenceInfo.getRadius(), geofenceInfo.getRadius());
            String subUrl = activityContext.getResources().getString(R.string.guard_radius_text, url);
            String ruleId = geofenceInfo.getRuleId();
            String geofenceId = geofenceInfo.getGeofenceId();
            repeatDays = parseRepeatDays(geofenceInfo.getRepeatDay());
            String ruleDetail = null;
            if (geofenceInfo.getStartTime() == 0 && geofenceInfo.getEndTime() == 0) {
                ruleDetail = formatRepeatDays(repeatDays);
            } else {
                ruleDetail = formatRepeatDays(repeatDays) + " " + formatTime(geofenceInfo.getStartTime()) + "—"
                    + formatEndTime(geofenceInfo.getEndTime());
            }
            // The card is given the geofence id, which the rest of this class reads back through
            // getSummary().
            AppRankItem card = new AppRankItem(title, location, detail, summary, subUrl, geofenceId, index - 1,
                ruleId, ruleDetail, activityContext);
            cardList.add(card);
            originalGeofenceIds.add(geofenceInfo.getGeofenceId());
        }
        cardListView = findViewById(R.id.edit_geofence_card_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        cardListView.setLayoutManager(linearLayoutManager);
        cardAdapter = new GeofenceCardAdapter(activityContext, cardList,
            Boolean.TRUE, this);
        cardListView.setAdapter(cardAdapter);
        // Only shows the empty view when the count drops to 0; it never hides it again.
        cardAdapter.setOnCountChangedListener(new GeofenceCardAdapter.OnCardCountChangedListener() {
            @Override
            public void onCountChanged(int cardCount) {
                if (cardCount == 0) {
                    noGeofenceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The touch callback gets both the adapter and this listener, so drags and removals act on
        // the same adapter that renders cardList.
        GeofenceCardTouchCallback callback = new GeofenceCardTouchCallback(cardAdapter, this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(cardListView);
    }

    /**
     * 修改地理围栏DB
     */
    private void saveGeofenceRules() {
        Logger2.debug(TAG, "modifyGeoFenceDB enter");
        geofenceInfos = GeofenceDbHelper.getInstance().getGeofencesByUser(activityContext,
            getCachedAccountUid());
        // A copy is taken because every stored geofence of the user is deleted next and then
        // re-saved from this copy.
        List<GeofenceInfo> originGeofenceInfos = new ArrayList<>(geofenceInfos);
        GeofenceDbHelper.getInstance().deleteGeofenceByUsrName(activityContext, userId, accountUid);
        List<String> newGeofenceIds = new ArrayList<>();
        for (GeofenceInfo geofenceInfo : originGeofenceInfos) {
            newGeofenceIds.add(geofenceInfo.getGeofenceId());
        }
        int index = 1;
        // Walks the cards in their current order; a card whose id is no longer stored is skipped
        // and uses up no rule id. Example: cards B, A, C with A deleted save B as "1" and C as
        // "2". Stored geofences that match no card are not saved again.
        for (AppRankItem item : cardList) {
            if (newGeofenceIds.contains(item.getSummary())) {
                GeofenceInfo resortGeofence = originGeofenceInfos.get(newGeofenceIds.indexOf(item.getSummary()));
                resortGeofence.setRuleId(String.valueOf(index));
                GeofenceDbHelper.getInstance().saveGeofence(activityContext, resortGeofence);
                index++;
            }
        }
    }

    @Override
    public void showLoading() {
        Logger2.debug(TAG, "initView enter");
        // Views are inflated and looked up here, before setupCardList uses them.
        setContentView(R.layout.activity_edit_geofence);
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
            honorToolbar.setBackgroundResource(R.color.main_activity_background);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
            oldToolbar.setBackgroundResource(R.color.main_activity_background);
        }
        doneButton = findViewById(R.id.base_add);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setContentDescription(getString(R.string.finish_done));
        doneButton.setOnClickListener(onDoneClickListener);
        ScreenUtils.setTranslucentStatusBar(this, getResources().getColor(R.color.main_activity_background));
        // Must be loaded before setupCardList, because formatRepeatDays indexes weekNames up to
        // position 6.
        weekNames = getResources().getStringArray(R.array.week_hobby);
        noGeofenceLayout = findViewById(R.id.no_geofence_layout);
        setupCardList();
    }

    @Override
    public void onViewHolderBound(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag through the current ItemTouchHelper, which onActivityResult replaces
        // together with the adapter.
        itemTouchHelper.startDrag(viewHolder);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
        // Only request code 6 with RESULT_OK refreshes the list; any other result leaves the cards
        // as they are.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            geofenceInfos = GeofenceDbHelper.getInstance().getGeofencesByUser(activityContext,
                accountUid);
            geofenceIds.clear();
            for (GeofenceInfo geofenceInfo : geofenceInfos) {
                geofenceIds.add(geofenceInfo.getGeofenceId());
            }
            int index = 0;
            updatedCardList.clear();
            // Keeps the current card order and only refreshes each card's data, so a reorder made
            // before editing survives.
            for (AppRankItem item : cardList) {
                rebuildCardItem(item, index);
                index++;
            }
            // Empties the list the old adapter held, then points the field at a shallow copy of
            // updatedCardList for the new adapter.
            cardList.clear();
            cardList = (ArrayList<AppRankItem>) updatedCardList.clone();
            cardAdapter = new GeofenceCardAdapter(activityContext, cardList,
                Boolean.TRUE, this);
            cardListView.setAdapter(cardAdapter);
            cardAdapter.setOnCountChangedListener(new GeofenceCardAdapter.OnCardCountChangedListener() {
                @Override
                public void onCountChanged(int cardCount) {
                    if (cardCount == 0) {
                        noGeofenceLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A new ItemTouchHelper is bound to the new adapter so that drags act on the rebuilt
            // list.
            GeofenceCardTouchCallback callback = new GeofenceCardTouchCallback(cardAdapter, this);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(cardListView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is ready for any setup the base class runs.
        activityContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ScanCallback createPauseResumeListener() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the home button drops the pending removals without writing to the database or
        // sending a strategy.
        if (item != null && item.getItemId() == android.R.id.home) {
            cardAdapter.clearRemovedPositions();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setTheme(int resId) {
        // The resId passed in is ignored; the VersionCompat theme is applied, and when it is
        // INVALID_THEME no theme is set at all.
        int resourceCode = VersionCompat.getFlagTwo();
        if (resourceCode != VersionCompat.INVALID_THEME) {
            super.setTheme(resourceCode);
        }
    }

}
