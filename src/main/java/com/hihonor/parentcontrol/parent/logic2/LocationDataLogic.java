/*
 * Tracks live location requests in parent mode as a map from user ID to LocationQueryResult.
 * Message 103 adds an entry for a fired location rule, and messages 100 and 109 raise that user's
 * request count. A local broadcast fills in coordinates, time and success. An entry is removed
 * when a 105 location-result alert arrives for its user, or when its rule ID is missing from a 102
 * rule list. Most changes post 104 to the logic's handler, and readers get a fresh list of new
 * objects from getLocationDataList. Initialize subscribes and registers the receiver; uninitialize
 * undoes both and clears the map.
 */
package com.hihonor.parentcontrol.parent.logic2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.data.location.LocationQueryResult;
import com.hihonor.parentcontrol.parent.event.MessageManager;
import com.hihonor.parentcontrol.parent.logic.AbsLogic;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 家长模式下实时定位数据处理逻辑
 *
 */
public class LocationDataLogic extends AbsLogic {
    private static final String TAG = "LocationDataLogic";

    /**
     * Types this logic subscribes to. 101 and 104 are only sent to the logic's own handler, never
     * received here.
     */
    private static final Integer[] alarmMessageTypes =
            new Integer[] {100, 103, 105, 102, 109};

    /**
     * 数据接收者
     */
    private LocationResultReceiver locationReceiver;

    /**
     * <定位数据项>列表
     */
    private Map<String, LocationQueryResult> locationDataMap = new HashMap<>();

    /**
     * 消息处理对象
     */
    private LocationMessageHandler messageHandler = new LocationMessageHandler();

    private void stopLogic() {
        // 注销消息订阅和数据接收者
        MessageManager.getInstance().unsubscribe(TAG);

        unregisterLocationReceiver();

        // The map is cleared after subscriptions and the receiver are gone, so no handler can add
        // to it afterwards.
        locationDataMap.clear();
    }

    /**
     * 取消获取数据的广播注册
     */
    private void unregisterLocationReceiver() {
        // Unregisters the receiver created by registerLocationReceiver, so this only works if
        // initialize ran first.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
    }

    /**
     * 处理按Map数据
     *
     * @param usrId 用户ID
     * @return true: 有变化需发送通知，false: 无变化，不用发送通知
     */
    private boolean increaseRequestCount(String usrId) {
        boolean hasChanged = false;
        // The scan finds at most one entry, because keys are unique. An unknown user returns
        // false, and no entry is created. For example, a count of 2 becomes 3.
        for (Map.Entry<String, LocationQueryResult> entry : locationDataMap.entrySet()) {
            // 根据用户ID找到当前数据项并增加请求次数
            if (usrId.equals(entry.getKey())) {
                int count = entry.getValue().getCount();

                // 请求次数++
                ++count;
                entry.getValue().setCount(count);

                hasChanged = true;

                break;
            }
        }

        return hasChanged;
    }

    /**
     * 更新Map数据
     *
     * @param data 数据
     * @return true: 数据有变化，false: 数据无变化
     */
    private boolean addLocationData(LocationQueryResult data) {
        // 检查是否重复用户ID，若重复则不处理该事件
        for (String key : locationDataMap.keySet()) {
            // A repeat for a user keeps the existing entry, with its count, coordinates and rule
            // ID. The new entry with a different rule ID is discarded, and no change is signalled.
            if (key.equals(data.getUsrId())) {
                Logger2.error(TAG, "updateData ->> get duplicated usr ID: " + key);
                return false;
            }
        }

        locationDataMap.put(data.getUsrId(), data);
        return true;
    }

    /**
     * 创建一个定位数据实体
     *
     * @param usrId 用户ID
     * @param mainId 定位提醒规则ID
     * @return 定位数据实体
     */
    private LocationQueryResult createLocationData(String usrId, int mainId) {
        // A new entry starts with no result, 0.0/0.0 coordinates, count 0 and time 0 until a
        // location broadcast updates it.
        LocationQueryResult data = new LocationQueryResult();

        data.setMainId(mainId);
        data.setUsrId(usrId);
        data.setResult(false);
        data.setLat(0.0);
        data.setLng(0.0);
        data.setCount(0);
        data.setTime(0L);
        return data;
    }

    /**
     * 处理定位规则事件
     *
     * @param message 消息对象
     */
    private void handleAlarmFiredMsg(Message message) {
        Logger2.debug(TAG, "handleAlarmFiredMsg ->> begin.");
        Bundle data = message.getData();
        if (data == null) {
            Logger2.error(TAG, "handleAlarmFiredMsg ->> get null data, send job done message.");
            // Only a missing bundle sends 101. The invalid-data return below sends nothing.
            getHandler().sendEmptyMessage(101);
            return;
        }

        // 获得业务体
        String usrId = data.getString("userId", "");
        int mainId = data.getInt("alarmRuleId", -1);

        Logger2.debug(TAG, "handleAlarmFiredMsg ->> get usrID: " + StringMasker.maskId(usrId) + ", main ID: " + mainId);

        // 初始数据校验
        if ("".equals(usrId) || (-1 == mainId)) {
            Logger2.warn(TAG, "handleAlarmFiredMsg ->> get invalid data.");
            return;
        }

        // 构造定位数据实体
        LocationQueryResult typedData = createLocationData(usrId, mainId);

        // 更新数据，若有变化，需要通知更新
        boolean hasChanged = addLocationData(typedData);
        if (hasChanged) {
            notifyDataChanged();
        }
    }

    /**
     * 处理警报消息
     *
     * @param message 警报消息
     */
    private void handleAlertLaunchMsg(Message message) {
        Logger2.debug(TAG, "handleAlertLaunchMsg ->> begin.");
        Bundle extraData = message.getData();
        if (extraData == null) {
            Logger2.error(TAG, "handleAlertLaunchMsg ->> get null bundle data.");
            return;
        }

        int alertType = extraData.getInt("extra_type", -1);

        Logger2.debug(TAG, "handleAlertLaunchMsg ->> alert type: " + alertType);

        // Only alert type 1 removes an entry; any other type is ignored here.
        if (1 == alertType) {
            if (handleLocationResultAlert(extraData)) {
                notifyDataChanged();
            }
        }
    }

    /**
     * 处理定位规则删除事件
     *
     * @param message 消息对象
     */
    private void handleAlertRuleChangedMsg(Message message) {
        Bundle extraData = message.getData();
        if (extraData == null) {
            Logger2.error(TAG, "handleAlertRuleChangedMsg ->> get null bundle data.");
            return;
        }

        ArrayList<Integer> ruleList = null;
        try {
            ruleList = extraData.getIntegerArrayList("extra_rule_list");
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            Logger2.error(TAG, "handleAlertRuleChangedMsg: ArrayIndexOutOfBoundsException");
        }

        if (ruleList == null) {
            Logger2.error(TAG, "handleAlertRuleChangedMsg ->> get null ruleList.");
            return;
        }

        // 删除所有不在ruleList中的元素
        for (Iterator<Map.Entry<String, LocationQueryResult>> iterator =
                        locationDataMap.entrySet().iterator();
                iterator.hasNext(); ) {
            LocationQueryResult data = iterator.next().getValue();
            // mainId is autoboxed before contains. With ruleList [3, 5], an entry whose rule ID is
            // 4 is removed. Iterator.remove is used because removing through the map while it is
            // being iterated would throw ConcurrentModificationException. Unlike the other
            // handlers, this one posts no 104.
            if (!ruleList.contains(data.getMainId())) {
                Logger2.debug(TAG, "handleAlertRuleChangedMsg ->> remove: " + data);
                iterator.remove();
            }
        }
    }

    /**
     * 处理定位提醒弹框
     *
     * @param extraData 额外数据
     * @return true: 数据有变化，false: 数据无变化
     */
    private boolean handleLocationResultAlert(Bundle extraData) {
        if (extraData == null) {
            return false;
        }

        boolean hasChanged = false;

        String usrId = extraData.getString("userId", "");
        String usrName = extraData.getString("userName", "");

        Logger2.debug(
                TAG,
                "handleLocationResultAlert ->> usrID: "
                        + StringMasker.maskId(usrId)
                        + ", usrName: "
                        + StringMasker.mask(usrName));

        // 仅需要删除与usrID对应的元素
        for (Iterator<Map.Entry<String, LocationQueryResult>> iterator =
                        locationDataMap.entrySet().iterator();
                iterator.hasNext(); ) {
            Map.Entry<String, LocationQueryResult> entry = iterator.next();
            // At most one entry matches, because keys are unique, so the loop stops at the first
            // removal.
            if (usrId.equals(entry.getKey())) {
                hasChanged = true;
                iterator.remove();
                Logger2.debug(
                        TAG, "handleLocationResultAlert ->> remove: " + entry.getValue());
                break;
            }
        }

        return hasChanged;
    }

    /**
     * 处理定位请求消息
     *
     * @param message 消息
     */
    private void handleReqLocationMsg(Message message) {
        Bundle data = message.getData();
        if (data == null) {
            Logger2.error(TAG, "handleReqLocationMsg ->> get null data.");
            return;
        }

        // 获得业务体
        String usrId = data.getString("userId", "");

        // 增加请求次数，若有变化则通知更新
        boolean hasChanged = increaseRequestCount(usrId);
        if (hasChanged) {
            notifyDataChanged();
        }
    }

    /**
     * 注册一个广播，接收定位结果
     */
    private void registerLocationReceiver() {
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getContext());
        // A new receiver is created on every registration, and the field keeps only the newest for
        // unregistering.
        locationReceiver = new LocationResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hihonor.parentcontrol.Action.getLocationData");
        localManager.registerReceiver(locationReceiver, filter);
    }

    private void notifyDataChanged() {
        Logger2.debug(TAG, "notifyDataChanged -> begin.");
        // Sent to this logic's own handler, not published through MessageManager.
        getHandler().sendEmptyMessage(104);
    }

    private void initLogic() {
        MessageManager.getInstance().subscribe(TAG, messageHandler, alarmMessageTypes);

        registerLocationReceiver();
    }

    @Override
    protected void onInitialize(Context context, Handler handler) {
        Logger2.debug(TAG, "init ->> begin.");
        initLogic();
    }

    @Override
    protected void onUninitialize() {
        Logger2.debug(TAG, "uninit ->> begin.");

        stopLogic();
    }

    /**
     * 更新Map中的定位数据
     *
     * @param data 数据
     * @return true: 数据已更新，false: 数据不存在或者不用更新
     */
    private boolean onReceivedLocationData(LocationData data) {
        boolean isUpdated = false;
        for (Map.Entry<String, LocationQueryResult> entry : locationDataMap.entrySet()) {
            // The broadcast's user ID must be non-null, or equals throws here. A broadcast for a
            // user with no entry changes nothing and returns false.
            if (data.getUsrId().equals(entry.getKey())) {
                entry.getValue().setLat(data.getLatitude());
                entry.getValue().setLng(data.getLongitude());
                // The timestamp is this device's clock at the moment the broadcast is handled.
                entry.getValue().setTime(System.currentTimeMillis());
                isUpdated = true;
                Logger2.debug(TAG, "onReceivedLocationData ->> error code: " + data.getErrorCode());
                // The coordinates are copied even when the error code is non-zero; only the result
                // flag records the failure.
                entry.getValue().setResult(data.getErrorCode() == 0);
                break;
            }
        }

        return isUpdated;
    }

    /**
     * 获取数据列表
     *
     * @return 数据列表
     */
    public synchronized List<LocationQueryResult> getLocationDataList() {
        List<LocationQueryResult> list = new ArrayList<>();
        for (Map.Entry<String, LocationQueryResult> entry : locationDataMap.entrySet()) {
            LocationQueryResult data = entry.getValue();
            if (data != null) {
                list.add(new LocationQueryResult(data));
            }
        }
        return list;
    }

    /**
     * 定位工作消息处理
     *
     */
    private class LocationMessageHandler implements MessageManager.MessageHandler {
        @Override
        public boolean handleMessage(Message message) {
            if (message == null) {
                Logger2.error(TAG, "handleMessage ->> get null message.");
                return false;
            }

            int what = message.what;
            Logger2.debug(TAG, "handleMessage ->> get message : " + what);
            switch (what) {
                case 103:
                    handleAlarmFiredMsg(message);
                    return true;
                case 102:
                    handleAlertRuleChangedMsg(message);
                    return true;
                case 105:
                    handleAlertLaunchMsg(message);
                    return true;
                case 100:
                // Both 100 and 109 are treated as a new request for the user and raise its count.
                case 109:
                    handleReqLocationMsg(message);
                    return true;
                default:
                    Logger2.info(
                            TAG, "handleMessage ->> message : " + what + " unhandled.");
                    return false;
            }
        }
    }

    /**
     * 定位结果接收者
     *
     */
    private class LocationResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
            {
                Logger2.warn(TAG, "onReceive ->> get null input parameters.");
                return;
            }

            // Reads the extra stored under "LocationData" from broadcasts with the action filtered
            // in registerLocationReceiver.
            LocationData data = intent.getParcelableExtra("LocationData");
            if (data == null) {
                Logger2.warn(TAG, "onReceive ->> get null location data.");
                return;
            }

            boolean isUpdated = onReceivedLocationData(data);
            if (!isUpdated) {
                // 没有对应用户的数据项，不处理
                return;
            }

            // 通知定位数据已更新
            notifyDataChanged();
        }
    }
}
