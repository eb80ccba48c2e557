package com.hihonor.parentcontrol.parent.logic2;

import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationQueryResult;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.MessageManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.logic.AbsLogic;
import com.hihonor.parentcontrol.parent.logic.LogicManager;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.subscriberindex.Subscriber;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电子围栏业务（位置策略）
 */
public class PositionPolicy extends AbsLogic implements Subscriber {
    private static final String TAG = "PositionPolicy";

    // 查询次数达到该值时立即告警
    private static final int REPEAT_COUNT = 4;

    // 订阅的消息：定位定时器(107)、位置数据变化(104)
    private static final Integer[] handledMessages = new Integer[]{
        107,
        104,
    };

    /**
     * Set only when the logic registered as "LocationDataLogic" is a LocationDataLogic. Otherwise
     * onInitialize returns early and this stays null.
     */
    private LocationDataLogic locationLogic = null;

    private AlertRuleDbHelper alertRepository = null;

    private ContentObserver contentObserver = null;

    /**
     * Guarded by synchronizing on the list itself. It is cleared and refilled but never
     * reassigned, so every lock uses the same object.
     */
    private List<AlertRule> alertRules = new ArrayList<>();

    /**
     * Reference point for the one-minute window in shouldLaunchImmediately. The shown code sets it
     * only in onInitialize.
     */
    private long lastAlertTime;

    private PositionMessageHandler messageHandler = new PositionMessageHandler();

    private LogicCallback alarmLogic = new PositionAlarmLogic();

    @Override
    protected void onInitialize(Context context, Handler handler) {
        // Subscribed before the LocationDataLogic check, so the handler stays registered even when
        // the rest of setup is skipped.
        MessageManager.getInstance().subscribe(TAG, messageHandler, handledMessages);

        if (!(LogicManager.getInstance(context).getLogicByName("LocationDataLogic")
                instanceof LocationDataLogic)) {
            return;
        }
        locationLogic = (LocationDataLogic) LogicManager.getInstance(context).getLogicByName(
                "LocationDataLogic");
        alertRepository = AlertRuleDbHelper.getInstance();

        // Rules are loaded before the observer is registered, so the list is filled at start and
        // later edits arrive through onChange.
        updateAlertRules();
        contentObserver = new LocationChangeObserver(getHandler());
        registerObserver(contentObserver);

        // For the first minute after this point, requests with a count below REPEAT_COUNT get a
        // fresh location request instead of an alert.
        lastAlertTime = SystemClock.elapsedRealtime();
        // onStart only fetches the AlarmManager. The 15 s alarm cycle begins with the first
        // message 104.
        alarmLogic.onStart();
    }

    @Override
    protected void onUninitialize() {
        unregisterObserver(contentObserver);
        // Cancels the pending alarm and clears the started flag, so a later message 104 schedules
        // the cycle again.
        alarmLogic.onStop();
        MessageManager.getInstance().unsubscribe(TAG);
    }

    /**
     * 登录成功
     *
     * @param loginEvent 登录状态
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginSuccess(AccountStateEvent loginEvent) {
        // Only the first AccountStateEvent is handled. The subscriber unregisters whatever the
        // state, and rules are reloaded only on SUCCESS.
        Logger2.debug(TAG, "onLoginSuccess");
        boolean loginSuccess = loginEvent != null
                && loginEvent.getState() == AccountStateEvent.LoginState.SUCCESS;

        if (loginSuccess) {
            updateAlertRules();
        }
        EventBusHelper.unregisterSubscriber(this);
    }

    /**
     * 总的消息处理器
     */
    private class PositionMessageHandler implements MessageManager.MessageHandler {
        /**
         * 104 starts the alarm cycle, and later 104s are ignored once it has started. 107 is the
         * alarm tick. Any other code returns false as unhandled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Logger2.info(TAG, "handleMessage ->> get message : " + what);
            switch (what) {
                case 104:
                    Logger2.debug(TAG, "handleMessage ->> get message : MSG_LOCATION_DATA_CHANGED.");
                    alarmLogic.run();
                    break;
                case 107:
                    Logger2.debug(TAG, "handleMessage ->> get message : MSG_POSITION_POLICY_TIMER.");
                    checkLocationRequests();
                    break;
                default:
                    Logger2.info(TAG, "handleMessage ->> message : " + what + " unhandled.");
                    return false;
            }
            return true;
        }
    }

    /**
     * Each pending location result whose rule exists and covers today either alerts now or
     * requests a fresh location. Results skipped for a missing rule or another day are not
     * counted. Message 101 follows after 3 s when nothing was re-requested, including when the
     * list is empty.
     */
    private void checkLocationRequests() {
        List<LocationQueryResult> locationInfos = locationLogic.getLocationDataList();
        Logger2.debug(TAG, "checkLocationRequest:" + locationInfos);

        int todayIndex = TimeUtils.getWeekDayIndex();
        int unhandledCnt = 0;
        for (LocationQueryResult data : locationInfos) {
            Logger2.debug(TAG, "For each ReqData:" + data.toString());
            // Matched by getMainId against rule ids; the rule returned is a copy.
            AlertRule currentRule = findRuleById(data.getMainId());
            if (currentRule == null) {
                continue;
            }
            if (!currentRule.getDaySection().contain(todayIndex)) {
                continue;
            }
            Logger2.debug(TAG, "checkLocationRequest() --> userId:"
                    + StringMasker.maskId(data.getUsrId())
                    + ", count:" + data.getCount());
            if (shouldLaunchImmediately(data.getCount())) {
                launchAlert(currentRule, data);
            } else {
                unhandledCnt++;
                requestMemberLocation(currentRule);
            }
        }
        if (unhandledCnt == 0) {
            Logger2.debug(TAG, "checkLocationRequest() --> no req data, job done!");
            getHandler().sendEmptyMessageDelayed(101, 3000L);
        }
    }

    /**
     * Returns a clone so the caller works outside the lock on an object the next reload cannot
     * clear. The first rule with a matching id wins. Returns null when none matches or the clone
     * is not an AlertRule.
     */
    private AlertRule findRuleById(int ruleId) {
        synchronized (alertRules) {
            for (AlertRule rule : alertRules) {
                if (rule.getId() != ruleId) {
                    continue;
                }
                Object cloneObject = rule.clone();
                if (cloneObject instanceof AlertRule) {
                    return (AlertRule) cloneObject;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Haversine distance in metres for coordinates in degrees, with longitude before latitude.
     * Example: two equator points one degree of longitude apart give 2 * 6378137 * asin(sin(0.5°))
     * ≈ 111,319 m.
     */
    private static double calculateDistance(double firstLongitude, double firstLatitude, double secondLongitude,
            double secondLatitude) {
        Logger2.debug(TAG, "getDistance() --> longitude0:" + firstLongitude + ", latitude0:" + firstLatitude
                + ", longitude1:" + secondLongitude + ", latitude1:" + secondLatitude);
        double firstLatRad = (firstLatitude * Math.PI) / 180.0;
        double secondLatRad = (secondLatitude * Math.PI) / 180.0;
        double lngDiff = (firstLongitude - secondLongitude);
        double radLng = lngDiff * Math.PI / 180.0;
        double halfLatDiffSin = Math.sin((firstLatRad - secondLatRad) / 2);
        double halfLngDiffSin = Math.sin(radLng / 2);
        // 地球半径 6378137 米
        return 2
                * 6378137.0
                * Math.asin(Math.sqrt(halfLatDiffSin * halfLatDiffSin + Math.cos(firstLatRad)
                * Math.cos(secondLatRad) * halfLngDiffSin * halfLngDiffSin));
    }

    /**
     * 根据两点距离判断是否已到达（500米以内）
     *
     * @param firstLongitude  第一组的经度
     * @param firstLatitude   第一组的纬度
     * @param secondLongitude 第二组的经度
     * @param secondLatitude  第二组的纬度
     * @return 0 表示已到达，1 表示未到达
     */
    private int getArrivalStatus(double firstLongitude, double firstLatitude, double secondLongitude,
            double secondLatitude) {
        int arrivalStatus;
        double distance = calculateDistance(firstLongitude, firstLatitude, secondLongitude, secondLatitude);
        Logger2.debug(TAG, "getIsArrived() --> distance=" + distance);
        // Strictly below 500 m counts as arrived, so exactly 500 m does not. Example: a latitude
        // difference of 0.004° is about 445 m and counts as arrived.
        if (distance < 500.0) {
            arrivalStatus = 0;
        } else {
            arrivalStatus = 1;
        }
        return arrivalStatus;
    }

    /**
     * Posts message 105 with extra_type 1. extra_result is 0 for arrived, 1 for not arrived, and 2
     * when the location query had no result.
     */
    private void launchAlert(AlertRule currentRule, LocationQueryResult locationData) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", currentRule.getUserId());
        bundle.putString("userName", currentRule.getUserName());
        bundle.putString("userPlaceName", currentRule.getPlaceName());
        bundle.putInt("extra_type", 1);

        int result;

        if (locationData.isResult()) {
            result = getArrivalStatus(currentRule.getLongitude(), currentRule.getLatitude(),
                    locationData.getLng(), locationData.getLat());
        } else {
            result = 2;
        }
        bundle.putInt("extra_result", result);
        Message message = getHandler().obtainMessage(105);
        message.setData(bundle);
        getHandler().sendMessage(message);
        Logger2.debug(TAG, "launcherAlert() --> userId:"
                + StringMasker.maskId(currentRule.getUserId())
                + ", userName:" + StringMasker.mask(currentRule.getUserName())
                + ", isArrived:" + result);
    }

    /**
     * 注册观察者对象
     *
     * @param observer 观察者对象
     */
    private void registerObserver(ContentObserver observer) {
        // Changes under descendants of the rule URI also trigger onChange.
        getContext().getContentResolver().registerContentObserver(alertRepository.getContentUri(), true, observer);
    }

    /**
     * The same Bundle instance goes into message 100 or 109, then into 105 with the keys added by
     * sendAlertResult. isSuccess reflects only network connectivity at this moment.
     */
    private void requestMemberLocation(AlertRule alertRule) {
        Logger2.debug(TAG, "requestMemberLocation() --> userId:" + StringMasker.maskId(alertRule.getUserId())
                + ", userName:" + StringMasker.mask(alertRule.getUserName()));
        Bundle bundle = new Bundle();
        bundle.putString("userId", alertRule.getUserId());
        bundle.putString("userName", alertRule.getUserName());

        boolean isSuccess;
        if (NetworkUtil.isNetworkConnected(getContext())) {
            sendLocateRequest(bundle);
            isSuccess = true;
        } else {
            isSuccess = false;
            sendPermissionError(bundle);
        }
        sendAlertResult(isSuccess, bundle);
    }

    private void sendMessageWithData(int what, Bundle bundle) {
        Message message = getHandler().obtainMessage(what);
        message.setData(bundle);
        getHandler().sendMessage(message);
    }

    private void sendAlertResult(boolean isSuccess, Bundle bundle) {
        bundle.putInt("extra_type", 0);
        bundle.putInt("extra_status", isSuccess ? 0 : 1);
        sendMessageWithData(105, bundle);
    }

    private void sendLocateRequest(Bundle bundle) {
        sendMessageWithData(100, bundle);
    }

    private void sendPermissionError(Bundle bundle) {
        sendMessageWithData(109, bundle);
    }

    /**
     * Example: 30 s after init, count 2 gives false and count 4 gives true. At 61 s any count
     * gives true. Exactly 60000 ms still falls inside the window.
     */
    private boolean shouldLaunchImmediately(int queryCount) {
        boolean isLaunch = true;
        // 距离上次启动不超过1分钟且查询次数小于 REPEAT_COUNT 时，不立即告警
        if (SystemClock.elapsedRealtime() - lastAlertTime <= 60000L
                && queryCount < REPEAT_COUNT) {
            isLaunch = false;
        }
        Logger2.info(TAG, "shouldLaunchAlertImmediately:" + isLaunch);
        return isLaunch;
    }

    /**
     * 取消注册监听
     *
     * @param observer 监听者
     */
    private void unregisterObserver(ContentObserver observer) {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Called from init, the observer's handler thread and a background EventBus thread, hence the
     * lock. Message 102 lists every loaded rule id, or an empty list when there are none.
     */
    private void updateAlertRules() {
        Logger2.debug(TAG, "updateAlertRules()");
        List<AlertRule> rules = alertRepository.getLocalRules(getContext());
        Logger2.debug(TAG, "rules:" + rules);
        ArrayList<Integer> ruleIdList = new ArrayList<>();

        // Clearing and refilling under the lock findRuleById uses means a lookup sees either the
        // whole old list or the whole new one.
        synchronized (alertRules) {
            alertRules.clear();
            for (AlertRule rule : rules) {
                alertRules.add(rule);
                ruleIdList.add(rule.getId());
            }
        }

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("extra_rule_list", ruleIdList);
        Message msg = getHandler().obtainMessage(102);
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Runs on getHandler()'s thread; any change reloads the whole rule list.
     */
    class LocationChangeObserver extends ContentObserver {
        LocationChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean change) {
            Logger2.debug(TAG, "onChange()");
            updateAlertRules();
        }
    }


    /**
     * Drives message 107 every 15 s with a one-shot exact alarm that rearms itself on each fire.
     * The started flag stops repeated 104 messages from scheduling a second alarm.
     */
    private class PositionAlarmLogic implements LogicCallback {
        private AlarmManager alarmManager;

        private boolean started = false;

        private AlarmManager.OnAlarmListener alarmListener = () -> {
            Logger2.info("AlarmLogicForPositionPolicy",
                    "mOnAlarmListener called. start get position and set next alarm.");
            // The next alarm is set 15 s from this fire, not from the previous target time.
            getHandler().sendEmptyMessage(107);
            scheduleNextAlarm();
        };

        private void cancelAlarm() {
            if (alarmManager != null) {
                alarmManager.cancel(alarmListener);
            }
        }

        private void scheduleNextAlarm() {
            // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. Requires
            // onStart to have obtained alarmManager.
            long triggerAtMillis = SystemClock.elapsedRealtime() + 15000L;
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis,
                    "AlarmLogicForPositionPolicy", alarmListener, getHandler());
        }

        @Override
        public void onStart() {
            Logger2.debug("AlarmLogicForPositionPolicy", "AlarmLogicForPositionPolicy init");
            alarmManager = AppContextHolder.getAppContext().getSystemService(AlarmManager.class);
            if (alarmManager == null) {
                Logger2.error("AlarmLogicForPositionPolicy", "AlarmLogicForPositionPolicy init get null alarmManager");
            }
        }

        @Override
        public void onStop() {
            Logger2.debug("AlarmLogicForPositionPolicy", "AlarmLogicForPositionPolicy unInit");
            cancelAlarm();
            started = false;
        }

        @Override
        public void run() {
            if (!started) {
                Logger2.debug("AlarmLogicForPositionPolicy", "AlarmLogicForPositionPolicy run");
                scheduleNextAlarm();
                started = true;
            } else {
                Logger2.info("AlarmLogicForPositionPolicy", "AlarmLogicForPositionPolicy is already started.");
            }
        }
    }
}
