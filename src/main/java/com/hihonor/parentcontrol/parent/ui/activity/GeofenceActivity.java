/*
 * Runs the geofence (anti-lost) settings page for the account uid stored under
 * "my_last_selected_account". The page has a non-scrolling card list holding the remote-position
 * card, an out-of-fence alert switch, an enforce-remind switch and a beep preview icon. Every
 * onResume rebuilds the list and switches through initCardsAndSwitches, reloads the user's
 * geofences from GeofenceDbHelper and refreshes the map card through showUser. Toggling the alert
 * switch saves the per-user preference and calls generateStrategy, which builds a GeoFencePdu in
 * fetchStrategy through ThreadPoolManager and sends it only when isStrategyChanged reports a
 * difference. MediaPlayPresenter plays the beep and reports playback state back through
 * onStateChanged.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.ProtectionMode;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.GeoFenceStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GeoFencePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayListener;
import com.hihonor.parentcontrol.parent.presenter.MediaPlayPresenter;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.ui.adapter.LossPreventionCardViewAdapter;
import com.hihonor.parentcontrol.parent.ui.card.BaseCard;
import com.hihonor.parentcontrol.parent.ui.card.RemotePositionGeofenceCard;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.view.AppListView;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class GeofenceActivity extends StrategyActivity implements MediaPlayListener, AppListView {
    private static final String TAG = "GeofenceActivity";
    /**
     * Per-user int preference that mirrors the alert switch: 1 means on, any other stored value
     * means off.
     */
    private static final String SHARE_PREFERENCE_KEY_SWITCH = "geofenceAlertSwitch";
    // 围栏通知开关（强制提醒）
    private static final String SHARE_PREFERENCE_KEY_ENFORCE_SWITCH = "geofence_enforce_remind_switch";
    /**
     * Extra value passed to CreateGeofence under the "from" key when the alert switch is turned on
     * with no fences.
     */
    private static final String FROM_FIRST_PAGE = "firstPage";
    private static final String INTENT_EXTRA_KEY = "from";
    private static final int NOT_GEOFENCE_ALERT_SWITCH = 0;

    private HwRecyclerView recyclerView;
    private HwImageView listenBeepIcon;
    private HwSwitch alertSwitch;
    /**
     * The same list object is handed to cardAdapter, so clearing and adding here changes what the
     * adapter shows after notifyDataSetChanged.
     */
    private List<BaseCard> cardItems = new ArrayList<>();
    /**
     * Reloaded from the database in initCardsAndSwitches; the alert listener checks its size to
     * decide whether to open CreateGeofence.
     */
    private List<GeofenceInfo> geofenceList = new ArrayList<>();
    private LossPreventionCardViewAdapter cardAdapter;
    private RemotePositionGeofenceCard avatarCard;

    private MediaPlayPresenter presenter;
    private Context context;

    // 强制提醒开关
    private HwSwitch enforceRemindSwitch;

    // 弹出强制提醒弹框dialog
    private AlertDialog enforceRemindDialog;

    // 后台生成策略的结果回调处理
    private final IntPredicate strategyResultCallback = retCode -> {
        Logger2.debug(TAG, "generate strategy retCode : " + retCode);
        if (retCode == 0) {
            Logger2.debug(TAG, "generate strategy success");
            return true;
        }
        Logger2.debug(TAG, "generate strategy failed");
        return false;
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view == null) {
                return;
            }
            // Only the listen icon is handled: it asks the presenter to play the anti-lost sound,
            // and playback state comes back through onStateChanged.
            switch (view.getId()) {
                case R.id.listen_beep_icon:
                    presenter.startRing(context, ProtectionMode.ANTI_LOST.getSoundResId());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code the superclass runs during its onCreate can
        // already use it.
        context = GeofenceActivity.this;
        super.onCreate(savedInstanceState);
        presenter = new MediaPlayPresenter();
        presenter.addListener(this);
        // Built once per activity and reused; onResume puts this same card back into cardItems
        // each time.
        avatarCard = new RemotePositionGeofenceCard(new HwCard.Builder(this), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter, the fence list and both switch states are rebuilt,
        // for example after returning from CreateGeofence.
        initCardsAndSwitches();
        // Clearing first keeps the remote-position card in the list exactly once, however many
        // times the activity resumes.
        cardItems.clear();
        // 提醒卡片显示远程位置
        cardItems.add(avatarCard);

        showUser(getCachedAccountUid());
    }

    @Override
    public void setTime(long time) {
    }

    @Override
    public void showMore() {
    }

    @Override
    public void hideMore() {
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showAppData(BindingAccount account) {
    }

    @Override
    public void setAppIconView(String packageName, Drawable drawable) {
    }

    @Override
    public void showUsage(AppUsageListEvent usage) {
    }

    @Override
    public void updateAppData(BindingAccount account) {
    }

    @Override
    public void showLimit(TimeLimitEvent timeLimit) {
    }

    @Override
    public void showLimitUsage(TimeLimitEvent timeLimit, AppUsageListEvent appUsage) {
    }

    @Override
    public void showAppDetail(BindingAccount account) {
    }

    /**
     * The requested resId is ignored; when getFlagTwo equals INVALID_THEME no theme is applied at
     * all.
     */
    @Override
    public void setTheme(int resId) {
        int style = VersionCompat.getFlagTwo();
        if (style != VersionCompat.INVALID_THEME) {
            super.setTheme(style);
        }
    }

    @Override
    public void showLoading() {
        Logger2.info(TAG, "init GeofenceActivity View");
        // Inflates the layout, tints the status bar and toolbar, then binds the views through
        // initCardsAndSwitches.
        setContentView(R.layout.activity_geofence);
        ScreenUtils.setTranslucentStatusBar(this, getResources().getColor(R.color.main_activity_background));

        // The superclass keeps one of two toolbar fields, and isUseNewApi decides which one this
        // layout uses.
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setBackgroundResource(R.color.main_activity_background);
        } else {
            oldToolbar.setBackgroundResource(R.color.main_activity_background);
        }
        initCardsAndSwitches();
    }

    /**
     * Refuses both scroll directions, so the card list lays out all its items and never scrolls by
     * itself.
     */
    private static class NonScrollLayoutManager extends LinearLayoutManager {
        NonScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Binds the views, attaches a fresh adapter over cardItems, reloads the user's fences and then
     * sets both switches from stored state.
     */
    private void initCardsAndSwitches() {
        recyclerView = (HwRecyclerView) findViewById(R.id.loss_prevention_card);
        recyclerView.setLayoutManager(new NonScrollLayoutManager(context));
        cardAdapter = new LossPreventionCardViewAdapter(context, cardItems);
        recyclerView.setAdapter(cardAdapter);

        View switchContainer = findViewById(R.id.geo_switch_reminder);
        HwTextView title = (HwTextView) switchContainer.findViewById(R.id.title);
        title.setText(R.string.beyond_fence_reminder);
        alertSwitch = (HwSwitch) switchContainer.findViewById(R.id.one_line_switch);

        listenBeepIcon = (HwImageView) findViewById(R.id.listen_beep_icon);
        listenBeepIcon.setOnClickListener(clickListener);

        geofenceList = GeofenceDbHelper.getInstance().getGeofencesByUser(context, getCachedAccountUid());

        // 强制提醒开关
        enforceRemindSwitch = (HwSwitch) findViewById(R.id.switch_tip);

        initAlertSwitch();
        initEnforceRemindSwitch();
    }

    private void initAlertSwitch() {
        // The listener is removed while the stored state is applied, so setChecked here does not
        // save, report or send a strategy.
        alertSwitch.setOnCheckedChangeListener(null);
        // With no fences, only the stored preference decides, and it defaults to 0, which means
        // off.
        if (geofenceList.size() == 0) {
            if (SharedPreferencesUtils.getIntValueForUser(context, getCachedAccountUid(), SHARE_PREFERENCE_KEY_SWITCH,
                    NOT_GEOFENCE_ALERT_SWITCH) == 1) {
                alertSwitch.setChecked(true);
            } else {
                alertSwitch.setChecked(false);
            }
        } else {
            int geofenceAlertSwitch = NOT_GEOFENCE_ALERT_SWITCH;
            // Only the last fence's value is kept; for fences with values 1 then 0 the switch ends
            // up off, and that 0 is written back to the preference.
            for (GeofenceInfo geofence : geofenceList) {
                geofenceAlertSwitch = geofence.getAlertSwitch();
            }
            alertSwitch.setChecked(geofenceAlertSwitch == 1);
            SharedPreferencesUtils.setIntValueForUser(context, getCachedAccountUid(), SHARE_PREFERENCE_KEY_SWITCH,
                    geofenceAlertSwitch);
        }

        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (alertSwitch.isChecked()) {
                    SharedPreferencesUtils.setIntValueForUser(context, getCachedAccountUid(), SHARE_PREFERENCE_KEY_SWITCH,
                            1);
                    ReporterUtils.reportCode(800001340);
                    // Turning the switch on with no fences opens CreateGeofence so the user can
                    // draw one.
                    if (geofenceList.size() == 0) {
                        Intent intent = new Intent(context, CreateGeofence.class);
                        intent.putExtra(INTENT_EXTRA_KEY, FROM_FIRST_PAGE);
                        context.startActivity(intent);
                    }
                } else {
                    SharedPreferencesUtils.setIntValueForUser(context, getCachedAccountUid(), SHARE_PREFERENCE_KEY_SWITCH,
                            NOT_GEOFENCE_ALERT_SWITCH);
                    ReporterUtils.reportCode(800001341);
                }
                // Runs for both on and off, after the preference has been saved.
                generateStrategy();
            }
        });
    }

    private void initEnforceRemindSwitch() {
        // Detached for the same reason as in initAlertSwitch, so restoring the saved state does
        // not open the dialog.
        enforceRemindSwitch.setOnCheckedChangeListener(null);
        boolean enforceRemindEnabled = SharedPreferencesUtils.getBooleanValueForUser(GeofenceActivity.this,
                getCachedAccountUid(), SHARE_PREFERENCE_KEY_ENFORCE_SWITCH);
        enforceRemindSwitch.setChecked(enforceRemindEnabled);
        // Only builds the dialog, and only once, because the field stays set across resumes.
        showEnforceRemindDialog();
        // 强制提醒弹出提示框，确定后强制提醒开关打开；取消或关闭弹框，强制提醒开关关闭
        enforceRemindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The switch already shows as on while the dialog is open, but nothing is saved
                // until the positive button is pressed.
                enforceRemindDialog.show();
            } else {
                SharedPreferencesUtils.setBooleanValueForUser(GeofenceActivity.this,
                    getCachedAccountUid(), SHARE_PREFERENCE_KEY_ENFORCE_SWITCH, isChecked);
                ReporterUtils.reportCode(800001350);
            }
        });
    }
    private void showEnforceRemindDialog() {
        if (enforceRemindDialog == null) {
            enforceRemindDialog = new AlertDialog.Builder(GeofenceActivity.this).setTitle(
                R.string.enforce_remind_dialog_title).setMessage(R.string.anti_lost_enforce_remind_dialog_message)
                .setPositiveButton(R.string.enforce_remind_dialog_start, (dialog, which) -> {
                    // The switch is already on at this point, so this setChecked does not fire the
                    // listener again.
                    enforceRemindSwitch.setChecked(true);
                    SharedPreferencesUtils.setBooleanValueForUser(GeofenceActivity.this,
                        getCachedAccountUid(), SHARE_PREFERENCE_KEY_ENFORCE_SWITCH, true);
                    ReporterUtils.reportCode(800001349);
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> enforceRemindSwitch.setChecked(false))
                .create();
            // Cancelling with back or outside touch, like the negative button, turns the switch
            // off; that fires the listener, which saves false and reports 800001350.
            enforceRemindDialog.setOnCancelListener(dialog -> enforceRemindSwitch.setChecked(false));
        }
    }

    @Override
    protected StrategyPdu fetchStrategy() {
        String uid = getCachedAccountUid();
        List<GeofenceInfo> infos = GeofenceDbHelper.getInstance().getGeofencesByUser(context, uid);
        GeoFenceStrategyInfo geoFenceInfo = new GeoFenceStrategyInfo();
        geoFenceInfo.setGeoFenceInfoList(infos);
        geoFenceInfo.setGeoFenceSwitchState(this, infos, alertSwitch.isChecked());
        GeoFencePdu strategy = new GeoFencePdu();
        strategy.setGeoFenceStrategyInfo(geoFenceInfo);
        return strategy;
    }

    private void generateStrategy() {
        // The uid and trace id are taken when the toggle happens and used when the built strategy
        // is sent.
        String uid = getCachedAccountUid();
        String traceId = TraceIdGenerator.generate();
        ThreadPoolManager.getInstance().submitTask(() -> fetchStrategy(), strategy -> {
            // Unchanged strategies are only logged and never sent.
            if (isStrategyChanged(strategy)) {
                StrategyRequestClient.getInstance().sendStrategy(uid, strategy, strategyResultCallback, true, traceId);
            } else {
                Logger2.warn(TAG, "generateStrategy strategy not changed");
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAvatar(String uid) {
        // Ignores any uid other than the current account, so a late call for another child cannot
        // change this card.
        if (TextUtils.isEmpty(uid) || !uid.equals(MainPresenter.getCurrentAccountId())) {
            return;
        }

        Bitmap locateBitmap = LocationDbHelper.getInstance().getCacheBitmap(uid);

        // With no cached bitmap the card keeps its previous map, but the adapter is still
        // refreshed.
        if (locateBitmap != null) {
            avatarCard.setMapBitmap(locateBitmap);
        }

        cardAdapter.notifyDataSetChanged();
    }

    /**
     * 更新UI
     */
    @Override
    public void showUser(String uid) {
        Logger2.debug(TAG, "updateRemotePosition begin!");
        // Same current-account check as in refreshAvatar, repeated here only so the skip is
        // logged.
        if (TextUtils.isEmpty(uid) || !uid.equals(MainPresenter.getCurrentAccountId())) {
            Logger2.debug(TAG, "updateRemotePosition not current uid");
            return;
        }

        refreshAvatar(uid);
    }

    private String getCachedAccountUid() {
        Logger2.debug(TAG, "getCachedAccountUid enter");
        // Read from preferences on every call, so each caller gets the currently stored selection.
        return SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
    }

    @Override
    public void onStateChanged(int newState) {
        // A newState of 1001 shows the pause icon; every other value shows the play icon.
        if (newState != 1001) {
            listenBeepIcon.setImageResource(R.drawable.ic_play_norm);
        } else {
            listenBeepIcon.setImageResource(R.drawable.ic_pause_norm);
        }
    }
}
