/*
 * Shows a parent the convention rules built for the selected child and counts down a 90-minute
 * wait window until the child agrees, then switches the screen to its agreed look. onCreate loads
 * the account ids and gathers the child's time and app rules into a ConventionRule for
 * ConventionFragment. It then starts a one-minute Timer whose task posts to a Handler, so each
 * tick runs on the activity's thread. The window's progress is kept as a stored leave time per
 * child: ticks and screen-off save the current time, and unlocking recomputes the minutes left
 * from it. An isAgree launch extra, or a local broadcast carrying isAgree true, moves the screen
 * into the agreed state, and the remind button sends a push and restarts the window.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.CommonPushClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.ConventionRule;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.ui.fragment.ConventionFragment;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WaitAgreeActivity extends FragmentActivity {
    private static final String TAG = "WaitAgreeActivity";

    private static final String TIMER_NAME = "wait_agree_timer";

    /**
     * Local broadcast action that agreeReceiver listens for; the receiver acts only when the
     * broadcast's extras carry isAgree true.
     */
    private static final String APPOINT_ACTION = "com.hihonor.parentcontrol.parent.appoint";

    /**
     * Timer delay and period: 1000 * 60 = 60000 ms, so there is one tick per minute.
     */
    private static final long MILLS_MINUTE = 1000 * 60;

    /**
     * Length of the wait window in minutes; getRemainingMinutes returns it for a fresh window and
     * 0 once this many minutes have passed since the stored leave time.
     */
    private static final long MINUTE = 90;

    /**
     * Stored leave time meaning no window is running; getRemainingMinutes then starts a new one,
     * and markRemindSent writes it to reset the window.
     */
    private static final long INVALID_LEAVE_TIME = -1;

    private static final int MESSAGE_UPDATE_TOTAL_LEFTTIME = 101;

    private ConventionFragment timeFragment;

    private HwTextView leftTimeView;

    private HwButton remindButton;

    private String userId;

    private String childId;

    private boolean agreed;

    private Context activityContext;

    private ConventionRule restrictConfig;

    // The time left in minutes
    private int remainingMinutes = 0;

    private Timer timer = null;

    private CountdownTask countdownTask = null;

    /**
     * Guards startTimer against scheduling a second task on a running timer; only stopTimer clears
     * it.
     */
    private boolean timerStarted = false;

    private LinearLayout actionBar;

    /**
     * Created with the activity, so it uses that thread's looper and tickCountdown runs there
     * rather than on the Timer thread, with no locking on remainingMinutes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_UPDATE_TOTAL_LEFTTIME) {
                tickCountdown();
            }
        }
    };

    /**
     * Switches to the agreed look only when the extras hold isAgree true; a broadcast without
     * extras, or with false, changes nothing.
     */
    private BroadcastReceiver agreeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger2.warn(TAG, "refreshUIiReceiver onReceive -> null param");
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            boolean isAgree = bundle.getBoolean("isAgree");
            if (isAgree) {
                showAgreedState();
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                Logger2.warn(TAG, "onReceive ->>  receive bad parameter. intent Or context is null.");
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                Logger2.warn(TAG, "get Intent.ACTION_SCREEN_OFF");
                // Saving the time on screen-off lets getRemainingMinutes subtract the minutes the
                // screen was off once the user unlocks.
                saveLastLeaveTime(context);
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {
                Logger2.warn(TAG, "get Intent.ACTION_USER_PRESENT");
                // Recompute from the stored leave time, then restart the timer so the next tick
                // comes a full minute after unlocking.
                remainingMinutes = getRemainingMinutes(activityContext);
                restartTimer();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger2.warn(TAG, "get Intent.ACTION_SCREEN_ON, ignore");
            } else {
                Logger2.debug(TAG, "onReceive -> unexpected intent action");
            }
        }
    };

    /**
     * Derives the minutes left from the stored leave time and the current remainingMinutes.
     * Example: with remainingMinutes 30 and a leave time saved 10 minutes ago, the result is
     * max(0, 30 - 10) = 20. A leave time 95 minutes old gives 0 regardless of remainingMinutes. No
     * stored time (-1) stores now and gives 90.
     */
    private int getRemainingMinutes(Context activityContext) {
        long lastLeaveTime = CommonUtils.getWaitAgreeLeaveTime(activityContext, childId);
        Logger2.debug(TAG, "getCurrentTotalLeftTime lastLeaveTime:" + lastLeaveTime);
        if (lastLeaveTime == INVALID_LEAVE_TIME) {
            saveLastLeaveTime(activityContext);
            return (int) MINUTE;
        }

        int consumeMinute = TimeUtils.minutesSince(lastLeaveTime);
        Logger2.debug(TAG, "getCurrentTotalLeftTime lastLeaveTime:" + lastLeaveTime +
                "consumeMinute: " + consumeMinute);
        if (consumeMinute >= MINUTE) {
            return 0;
        }
        int leftMinute = Math.max(0, remainingMinutes - consumeMinute);
        Logger2.debug(TAG, "getCurrentTotalLeftTime" + leftMinute);
        return leftMinute;
    }

    /**
     * Runs once per minute on the handler's thread and stops at 0, and does nothing before
     * initLayout has set leftTimeView. Saving the time after each decrement keeps the stored leave
     * time at most a minute old, so a later recompute subtracts only time not yet counted.
     */
    private void tickCountdown() {
        if (leftTimeView != null && remainingMinutes > 0) {
            remainingMinutes--;
            saveLastLeaveTime(activityContext);
        }
    }

    private void setupBackAction() {
        // agreed must already be read from the intent, which onCreate does before initLayout calls
        // this.
        if (agreed) {
            layoutActionBar();
        }
        findViewById(R.id.back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds restrictConfig from the daily and deactivation time rules for userId and childId,
     * plus a package list; onCreate calls loadAccount first so both ids are set.
     */
    private void loadRestrictions() {
        List<DailyTimeRule> availableRuleList =
                DailyTimeRuleDbHelper.getInstance().getRules(userId, childId);
        List<DeactivationTimeRule> deactivationRuleList =
                DeactivationTimeProviderHelper.getInstance().getRules(this, userId, childId);
        List<String> restrictAppList = new ArrayList<>(0);

        // retrieve blocked apps
        restrictAppList.addAll(AppTimeProviderHelper.getBlockedApps(activityContext, childId));
        // add restricted apps
        restrictAppList.addAll(AppTimeProviderHelper.getRestrictedApps(activityContext, childId));

        // add apps whose group id is positive
        Map<String, Integer> appMap = AppTimeProviderHelper.getAppGroupIds(activityContext, childId);
        // Only packages with a group id above 0 join the list, and null entries or keys are
        // skipped; blocked, restricted and grouped packages can overlap, hence the dedupe below.
        for (Map.Entry<String, Integer> entry : appMap.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }

            if (entry.getValue() > 0) {
                Logger2.debug(TAG, "add restrictApp from group: " + entry.getKey());
                restrictAppList.add(entry.getKey());
            }
        }

        // remove duplicate pkg name
        AppTimeProviderHelper.removeDuplicates(restrictAppList);
        Logger2.debug(TAG, "restrict app list : " + restrictAppList);

        restrictConfig = new ConventionRule();
        // set data into rule
        restrictConfig.setAvailableTimeList(availableRuleList);
        restrictConfig.setDeactivationTimeList(deactivationRuleList);
        restrictConfig.setRestrictAppList(restrictAppList);
        restrictConfig.setParentUid(userId);
    }

    /**
     * restrictConfig must be built first; replace swaps out any fragment already in
     * fragment_container.
     */
    private void showTimeFragment() {
        timeFragment = ConventionFragment.newInstance(restrictConfig);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, timeFragment);
        transaction.commit();
    }

    /**
     * Also called from onResume, so childId and userId follow the currently selected account.
     * userId keeps its previous value when no account info is returned, and the access token
     * request is made either way.
     */
    private void loadAccount() {
        childId = AccountLoginClient.getInstance().getSelectedAccountId();
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        new HwAccountHelper(false).requestAccessToken(activityContext, accountInfo, null);
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
        }
    }

    /**
     * Adds the stable-layout and immersive flags to the current ones rather than replacing them;
     * on Android P and later the window also extends into the display cutout along the short
     * edges.
     */
    private void applyImmersiveLayout() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // Set the activity to occupy the notch area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        DisplaySafeUtils.setDisplaySideMode(this);
    }

    /**
     * Replaces, rather than adds to, the decor view's UI flags so the layout extends under the
     * status bar.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        // set status bar transparent keep layout not move, also set the color.
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Without this flag the window would not draw the status bar color set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Must run after setContentView; gives the action bar full width, the actionbar_height
     * dimension and equal left and right margins, aligned to the parent's start.
     */
    private void layoutActionBar() {
        actionBar = findViewById(R.id.action_bar);
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
        int actionBarMargin = activityContext.getResources()
                .getDimensionPixelSize(R.dimen.actionbar_margin_left_right);
        layoutParams.setMargins(actionBarMargin, 0, actionBarMargin, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        actionBar.setLayoutParams(layoutParams);
    }

    /**
     * remainingMinutes must already hold the value to subtract from before getRemainingMinutes
     * runs; the Timer and task created here are only scheduled by startTimer.
     */
    private void initTimer() {
        remainingMinutes = getRemainingMinutes(activityContext);
        Logger2.debug(TAG, "initTimer --> TotalLeftTime: " + remainingMinutes);
        timer = new Timer(TIMER_NAME);
        countdownTask = new CountdownTask();
    }

    /**
     * Uses timeFragment, remindButton and leftTimeView, so it must run after showTimeFragment and
     * initLayout. It hides the remind button and wait text, swaps the watermark and shows the
     * today label.
     */
    private void showAgreedState() {
        applyImmersiveLayout();
        HwImageView backView = findViewById(R.id.back_action);
        backView.setImageDrawable(getDrawable(R.drawable.ic_public_back));

        HwTextView actionTextView = findViewById(R.id.action_text);
        actionTextView.setTextColor(getColor(R.color.magic_black));

        HwImageView imageView = (HwImageView) findViewById(R.id.background);
        imageView.setVisibility(View.INVISIBLE);
        timeFragment.setWatermarkResId(R.drawable.png_appoint_effect_actived);

        remindButton.setVisibility(View.GONE);
        HwTextView desc = findViewById(R.id.wait_agree);
        desc.setVisibility(View.GONE);

        leftTimeView.setText(getString(R.string.today));
        leftTimeView.setTextColor(getColor(R.color.magic_black));
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent through that manager in this
     * process reach agreeReceiver.
     */
    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(APPOINT_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(agreeReceiver, intentFilter);
    }

    /**
     * A system registration, needed for the screen and unlock broadcasts; onDestroy unregisters
     * it.
     */
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * stopTimer discards the old Timer and task because a cancelled Timer or TimerTask can't be
     * scheduled again; startTimer then builds fresh ones.
     */
    private void restartTimer() {
        stopTimer();
        startTimer();
    }

    private void initLayout() {
        setContentView(R.layout.activity_wait_agree);
        setupBackAction();

        leftTimeView = findViewById(R.id.left_time);
        // The minutes label starts hidden; showAgreedState sets its text.
        leftTimeView.setVisibility(View.GONE);
        remindButton = findViewById(R.id.btn_remind);
        if (agreed == true) {
            // In agreed mode the countdown started in onCreate is cancelled before the agreed look
            // is shown.
            timer.cancel();
            showAgreedState();
        } else {
            // we only set status bar transparent when we are not in agreed mode
            setTransparentStatusBar();
            remindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRemindPush();
                    markRemindSent();
                    Logger2.debug(TAG, "sendRemindPushMessage success");
                }
            });
        }
    }

    /**
     * Resets the window. The value 91 is lowered to 90 (MINUTE) by the tick posted here, which
     * also saves the current time over the -1 marker, while restartTimer makes the next tick a
     * minute from now. Because the stored time is cleared first, a recompute that runs before that
     * tick starts a fresh 90-minute window.
     */
    private void markRemindSent() {
        remainingMinutes = 91;
        CommonUtils.setWaitAgreeLeaveTime(activityContext, childId, INVALID_LEAVE_TIME);
        postTickMessage();
        restartTimer();
    }

    private void sendRemindPush() {
        CommonPushClient.getInstance().sendRemindPushMessage();
    }

    /**
     * Sends a message rather than ticking directly, so callers on the Timer thread hand the work
     * to the handler's thread.
     */
    private void postTickMessage() {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MESSAGE_UPDATE_TOTAL_LEFTTIME));
    }

    /**
     * Keyed by childId, so each child keeps its own window.
     */
    private void saveLastLeaveTime(Context context) {
        CommonUtils.setWaitAgreeLeaveTime(
                context, childId, System.currentTimeMillis());
    }

    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            postTickMessage();
        }
    }

    /**
     * Delay and period are both a minute, so the first tick comes a minute after the start, not at
     * once.
     */
    private void startTimer() {
        if (!timerStarted) {
            if (null == timer) {
                timer = new Timer(TIMER_NAME);
            }
            if (null == countdownTask) {
                countdownTask = new CountdownTask();
            }
            timer.schedule(countdownTask, MILLS_MINUTE, MILLS_MINUTE);
            timerStarted = true;
        } else {
            Logger2.debug(TAG, "TIMER IS ALREADY STARTED!!");
        }
    }

    /**
     * Each field is checked before cancelling, so this can be called when nothing is running.
     */
    private void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != countdownTask) {
            countdownTask.cancel();
            countdownTask = null;
        }
        timerStarted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: ids before rules, rules before the fragment, and the fragment and timer
        // before initLayout, which may call showAgreedState and cancel the timer.
        super.onCreate(savedInstanceState);
        activityContext = WaitAgreeActivity.this;
        loadAccount();
        loadRestrictions();
        showTimeFragment();
        initTimer();
        startTimer();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means not agreed; the value must be set before initLayout reads it.
            agreed = intent.getBooleanExtra("isAgree", false);
        }
        if (agreed) {
            // Records the agreement for childId when the screen is launched in the agreed state.
            ContractUtils.setAgreement(childId, true);
            Logger2.debug(TAG, "student agree contract");
        }
        initLayout();
        registerDateReceiver();
        registerScreenReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (agreeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(agreeReceiver);
            agreeReceiver = null;
        }

        // Registered through the activity in onCreate, so it is unregistered directly rather than
        // through LocalBroadcastManager.
        unregisterReceiver(screenReceiver);
        // The countdown's Timer thread would otherwise keep ticking (and holding this screen) after it is gone.
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // refresh current account.
        loadAccount();
    }

    @Override
    public void setTheme(int resid) {
        int theme = VersionCompat.getFlagTwo();
        if (theme != VersionCompat.SDK_VERSION_CODE) {
            super.setTheme(theme);
        }
    }
}
