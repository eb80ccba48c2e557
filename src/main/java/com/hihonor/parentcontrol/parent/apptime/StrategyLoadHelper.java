/*
 * Applies parent-control strategies for one child user to local storage. applyStrategy is the
 * entry point and sends each StrategyInfo to one private apply method by its type string. The
 * availableDuration, blackUrls, appLimit, sleepTimes, switch, geoFence and locationAlert paths
 * compare the incoming version with the version cached in StrategyRequestClient for this child and
 * type. They skip the data when the two match, and otherwise replace what is stored and record the
 * new version and a load status of 0. The antiScam, noOperation, screenSwitchStatus and
 * restReminder paths have no version check and write on every call. checkIsDefaultTimeRule
 * separately scans a list to decide and record whether both time rules are at their defaults.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.SwitchInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.SwitchInfoDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.BlackUrlsInfo;
import com.hihonor.parentcontrol.parent.datastructure.GeoFenceStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.datastructure.LocationAlertStrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.NoResponseRemindInfo;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;
import com.hihonor.parentcontrol.parent.datastructure.RestReminderInfo;
import com.hihonor.parentcontrol.parent.datastructure.ScreenSwitchStatusInfo;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @description 用于加载策略的帮助类
 */
public class StrategyLoadHelper {

    /**
     * Tag shared by the Logger2 and android Log calls in this class.
     */
    private static final String TAG = "StrategyLoadHelper";


    /**
     * 家长在APP内操作的用户id
     */
    private String mParentId;

    /**
     * 孩子在APP内操作的用户id
     */
    private String mChildId;

    /**
     * Holds the per-child, per-type version cache and strategy load cache that the versioned apply
     * paths read before parsing and write after a successful apply.
     */
    private StrategyRequestClient mStrategyClient;

    private Context mContext;

    /**
     * The ids and context are stored without validation and fixed for the helper's lifetime, so
     * every apply call writes for this one parent and child pair.
     */
    public StrategyLoadHelper(String parentId, String childId, Context context) {
        mParentId = parentId;
        mChildId = childId;
        mContext = context;
        mStrategyClient = StrategyRequestClient.getInstance();
    }

    /**
     * 生效应用时限策略
     *
     * @param info 请求的策略信息
     */
    private void applyAppLimit(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        // An empty version also returns early, so a versioned strategy without a version is never
        // applied. For example, with "5" cached, an incoming "5" returns here and an incoming "6"
        // goes on to parse.
        if (TextUtils.isEmpty(version) || version
            .equals(mStrategyClient.getVersionCache(mChildId, "appLimit"))) {
            Logger2.info(TAG, "applyAppLimit -> same version");
            return;
        }
        String content = info.getContent();
        // When parsing yields null, nothing is cleared and no version is cached, so a later
        // delivery of the same version is tried again.
        AppLimitInfo appLimitInfo = GsonUtil.fromJson(content, AppLimitInfo.class);

        if (appLimitInfo == null) {
            Logger2.error(TAG, "applyAppLimit -> get invalid app limit info");
        } else {
            // 应用这些数值，并保存版本号为当前版本
            if (applyAppLimitRules(mContext, appLimitInfo)) {
                mStrategyClient.saveVersionCache(mChildId, "appLimit", version);
                // Load status 0 is the value the sleepTimes path labels as a successful load. All
                // versioned paths write it right after the version.
                mStrategyClient.saveStrategyLoadCache(mChildId, "appLimit", 0);
            }
        }
    }

    /**
     * 根据内容向下游存储系统更新策略显示
     *
     * @param context 应用上下文
     * @param content 应用时长内容JSON对象
     */
    private boolean applyAppLimitRules(Context context, AppLimitInfo content) {
        // Guard that lets the caller skip caching the version when nothing was written.
        if (context == null || content == null) {
            Logger2.error(TAG, "applyAppLimit -> get invalid app limit info or context");
            return false;
        }
        Logger2.info(TAG, "applyAppLimit -> start apply");

        // 1.清除掉相关数据
        GroupInfoProviderHelper.clearAllData(context, mChildId);
        AppTimeProviderHelper.resetAllAppTimesToDefault(context, mChildId);

        // 2.根据内容向数据库写入新的限制时长
        List<AppLimitInfo.Group> groupList = content.getGroupList();
        List<AppLimitInfo.AppTimeJson> appTimeList = content.getAppTimeList();

        // 2.1 向数据库写入分组数据
        if (groupList != null && !groupList.isEmpty()) {
            for (AppLimitInfo.Group group : groupList) {
                GroupInfoProviderHelper.saveGroupToDb(context, group, mChildId);
            }
        }

        // 2.2 向数据库写入应用时长数据
        if (appTimeList != null && !appTimeList.isEmpty()) {
            for (AppLimitInfo.AppTimeJson appTimeJson : appTimeList) {
                AppTimeProviderHelper.saveAppTimeJson(context, appTimeJson, mChildId);
            }
        }
        // Returns true once the loops finish. The individual save calls return nothing that is
        // checked here.
        return true;
    }

    /**
     * 生效可用时长策略
     *
     * @param info 请求的策略信息
     */
    private void applyAvailableDuration(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(mStrategyClient.getVersionCache(mChildId, "availableDuration"))) {
            Logger2.info(TAG, "applyAvailableDuration -> same version");
            return;
        }
        String content = info.getContent();
        AvailableDurationsInfo availableDurationsInfo = GsonUtil.fromJson(content,
            AvailableDurationsInfo.class);
        if (availableDurationsInfo == null) {
            Logger2.warn(TAG, "mOnGetStrategy -> AvailableDurationsInfo null");
            return;
        }
        DailyTimeRuleDbHelper dailyTimeRuleDbHelper = DailyTimeRuleDbHelper.getInstance();

        // 生效策略
        // 判断是否存在改currentUserId 的 rule
        List<DailyTimeRule> oldDailyTimes = dailyTimeRuleDbHelper.getRules(mParentId, mChildId);

        // 新更新数据
        List<DailyTimeRule> nowRules = new ArrayList<>();
        List<AvailableDurationsInfo.Duration> durations = availableDurationsInfo.getDurations();
        // With no durations, nowRules stays empty. If rules were stored before, the comparison
        // differs and all of them are deleted with nothing inserted.
        if (durations != null && !durations.isEmpty()) {
            for (AvailableDurationsInfo.Duration duration : durations) {
                DailyTimeRule dailyTimeRule = new DailyTimeRule(duration.getRuleName(),
                    duration.getDuration(), duration.getDays());

                // 保存到更新数据列表
                nowRules.add(dailyTimeRule);
            }
        } else {
            Logger2.warn(TAG, "applyAvailableDuration get empty durations");
        }

        // 生效之前需要判断新更新数据和数据库老数据是否相同
        if (!oldDailyTimes.equals(nowRules)) {
            Log.d(TAG, "applyAvailableDuration: not same , should save!");
            // 重新生效策略
            dailyTimeRuleDbHelper.deleteByParentAndStudent(mParentId, mChildId);

            for (DailyTimeRule rule : nowRules) {
                dailyTimeRuleDbHelper.insertRule(rule, mParentId, mChildId);
            }
        } else {
            Log.d(TAG, "applyAvailableDuration: same data , won't save!");
        }

        // 保存新的版本号和加载状态
        mStrategyClient.saveVersionCache(mChildId, "availableDuration", version);
        mStrategyClient.saveStrategyLoadCache(mChildId, "availableDuration", 0);
    }

    /**
     * 保存黑名单url地址
     *
     * @param info 请求的策略信息
     */
    private void applyBlackUrls(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(StrategyRequestClient.getInstance().getVersionCache(mChildId, "blackUrls"))) {
            Logger2.info(TAG, "applyBlackUrls -> same version");
            return;
        }
        String content = info.getContent();
        BlackUrlsInfo blackUrlsInfo = GsonUtil.fromJson(content, BlackUrlsInfo.class);
        if (blackUrlsInfo == null) {
            Logger2.warn(TAG, "applyBlackUrls -> BlackUrlsInfo null");
            return;
        }
        // 原数据作废
        BrowserUtils.clearDomains(mParentId, mChildId);
        if (blackUrlsInfo != null) {
            Logger2.info(TAG, "mOnGetBlackUrls -> BlackUrlsInfo -> ");

            List<String> blackUrlList = blackUrlsInfo.getBlackUrlList();
            if (blackUrlList != null) {
                // Copying into a HashSet drops duplicate URLs and does not keep list order. For
                // example, ["a","b","a"] is saved as the two domains a and b.
                BrowserUtils.saveDomains(mParentId, mChildId, new HashSet<>(blackUrlList));
            }
        }

        mStrategyClient.saveVersionCache(mChildId, "blackUrls", version);
        mStrategyClient.saveStrategyLoadCache(mChildId, "blackUrls", 0);
    }


    /**
     * 根据内容向下游存储系统更新策略显示
     *
     * @param info 策略显示内容JSON对象
     */
    private void applyGeoFenceInfo(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(mStrategyClient.getVersionCache(mChildId, "geoFence"))) {
            Logger2.warn(TAG, "applyGeoFenceInfo -> same version");
            return;
        }
        String content = info.getContent();
        GeoFenceStrategyInfo geoFenceStrategyInfo = GsonUtil.fromJson(content, GeoFenceStrategyInfo.class);
        // A null object or a null geofence list returns before the delete below. In that case the
        // stored geofences stay and no version is cached.
        if ((geoFenceStrategyInfo == null) || (geoFenceStrategyInfo.getGeoFenceInfoList() == null)) {
            Logger2.info(TAG, "applyGeoFenceInfo -> data invalid.");
            return;
        }
        // Deletion happens before the isValid check. If the content parses with a list but fails
        // isValid, every stored geofence is removed, none are saved, and the version is still
        // cached.
        GeofenceDbHelper.getInstance().deleteGeofenceByUsrName(mContext, mParentId, mChildId);

        // 根据date 保存策略
        if (geoFenceStrategyInfo.isValid()) {
            List<GeofenceInfo> list = geoFenceStrategyInfo.getGeoFenceInfoList();
            for (GeofenceInfo geofenceInfo : list) {
                geofenceInfo.setRepeatDay(geofenceInfo.getRepeatDay());
                GeofenceDbHelper.getInstance().saveGeofence(mContext, geofenceInfo);
                // The per-child geofenceAlertSwitch flag is overwritten for each geofence in turn,
                // so it ends with the value set by the last entry. For example, alert switches [1,
                // 0] leave 0, and [0, 1] leave 1.
                if (geofenceInfo.getAlertSwitch() == 1) {
                    SharedPreferencesUtils.setIntValueForUser(mContext, mChildId,
                        "geofenceAlertSwitch", 1);
                } else {
                    SharedPreferencesUtils.setIntValueForUser(mContext, mChildId,
                        "geofenceAlertSwitch", 0);
                }
            }
        } else {
            Logger2.warn(TAG, "applyGeoFenceInfo -> data invalid.");
        }

        mStrategyClient.saveVersionCache(mChildId, "geoFence", version);
        mStrategyClient.saveStrategyLoadCache(mChildId, "geoFence", 0);
    }

    private void applyLocationAlert(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(StrategyRequestClient.getInstance().getVersionCache(mChildId,
                "locationAlert"))) {
            Logger2.warn(TAG, "applyLocationAlert -> same version");
            return;
        }
        String content = info.getContent();
        LocationAlertStrategyInfo locationAlertStrategyInfo = GsonUtil.fromJson(content, LocationAlertStrategyInfo.class);
        if (locationAlertStrategyInfo == null) {
            Logger2.warn(TAG, "applyLocationAlert fail, student data is invalid.");
            return;
        }
        List<AlertRule> list = locationAlertStrategyInfo.getAlertRuleList();
        // Set to true only for a non-null, non-empty rule list, and passed as the mode flag of the
        // delete call. A null or empty list still reaches the delete, with false.
        boolean result = list != null && !list.isEmpty();
        AlertRuleDbHelper.getInstance().deleteRulesByUserIdMode(mContext, mChildId, result);
        if (list != null) {
            for (AlertRule alertRule : list) {
                alertRule.setRepeatDay(alertRule.getRepeatDay());
                // A failed save is only logged. The loop continues, and the version and load
                // status are cached regardless.
                boolean saveResult = AlertRuleDbHelper.getInstance().setRule(mContext, alertRule);
                Logger2.info(TAG,"save alertRule:" + alertRule.getId() + " saveResult:" + saveResult);
            }
        }

        mStrategyClient.saveVersionCache(mChildId, "locationAlert", version);
        mStrategyClient.saveStrategyLoadCache(mChildId, "locationAlert", 0);
    }

    private void applySleepTimes(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(StrategyRequestClient.getInstance().getVersionCache(mChildId, "sleepTimes"))) {
            Logger2.info(TAG, "applySleepTimes -> same version");
            return;
        }
        String content = info.getContent();
        SleepTimesInfo sleepTimesInfo = GsonUtil.fromJson(content, SleepTimesInfo.class);
        if (sleepTimesInfo == null) {
            return;
        }

        Logger2.info(TAG, "mOnGetStrategy -> onResponse: sleepTimesInfo: " + sleepTimesInfo.toString());

        List<SleepTimesInfo.StartEndTime> timeList = sleepTimesInfo.getTimeList();

        // 新生效休眠数据更新
        DeactivationTimeProviderHelper deactivationHelper = DeactivationTimeProviderHelper.getInstance();

        // The stored deactivation rules are read first so that unchanged sleep times cause no
        // database writes.
        List<DeactivationTimeRule> oldRules = deactivationHelper.getRules(mContext, mParentId, mChildId);

        // 新休眠更新数据
        List<DeactivationTimeRule> nowRules = new ArrayList<>();
        if (timeList != null && !timeList.isEmpty()) {
            for (SleepTimesInfo.StartEndTime time : timeList) {
                // Null entries are skipped, so they neither become rules nor count in the
                // comparison below.
                if (time == null) {
                    continue;
                }
                DeactivationTimeRule deactivationTimeRule =
                        new DeactivationTimeRule(time.getStart(), time.getEnd(), time.getDays());

                // 保存到更新数据列表
                nowRules.add(deactivationTimeRule);
            }
        } else {
            Logger2.warn(TAG, "applySleepTimes get empty timeList");
        }

        // 比较数据差异
        if (!oldRules.equals(nowRules)) {
            Log.d(TAG, "applyAvailableDuration: not same , should save!");
            // 有差异，重新生效策略
            deactivationHelper.deleteRuleByUid(mContext, mParentId, mChildId);
            for (DeactivationTimeRule rule : nowRules) {
                deactivationHelper.insertRule(mContext, mParentId, mChildId, rule);
            }
        } else {
            Log.d(TAG, "applyAvailableDuration: same data , won't save!");
        }


        // 生效bedtime、execute table策略
        BedtimeProviderHelper bedtimeHelper = BedtimeProviderHelper.getInstance();
        // The bedtime table is touched only when the first entry exists. The saturation and
        // app-limit statuses come from that first entry alone, and later entries' values are
        // ignored. An empty list leaves the bedtime table as it was.
        if (timeList != null && timeList.size() != 0 && timeList.get(0) != null) {
            bedtimeHelper.initBedtimeTable(mContext, mParentId, mChildId);
            bedtimeHelper.updateSaturationStatus(mContext, mParentId, mChildId, timeList.get(0).getSatStatus());
            bedtimeHelper.updateApplimitStatus(mContext, mParentId, mChildId, timeList.get(0).getLimitStatus());
        }

        // 保存新的版本号和加载结果为成功
        mStrategyClient.saveVersionCache(mChildId, "sleepTimes", version);
        // Cached even when the rules were identical, so a repeat of this version is skipped at the
        // top.
        mStrategyClient.saveStrategyLoadCache(mChildId, "sleepTimes", 0);
    }

    private void applySwitch(StrategyInfo info) {
        // 判断版本号，若相同，则不使用该数据
        String version = info.getVersion();
        if (TextUtils.isEmpty(version) || version
            .equals(StrategyRequestClient.getInstance().getVersionCache(mChildId, "switch"))) {
            Logger2.info(TAG, "applySleepTimes -> same version");
            return;
        }
        String content = info.getContent();
        SwitchStatusInfo switchStatusInfo = GsonUtil.fromJson(content, SwitchStatusInfo.class);
        if (switchStatusInfo == null) {
            return;
        }
        String switchContent = switchStatusInfo.getContent();
        // The inner content string from SwitchStatusInfo is stored as is, without parsing, under
        // the "content" key for this parent and child.
        SwitchInfo switchInfo = new SwitchInfo(mParentId, mChildId, "", "content", switchContent);
        SwitchInfoDbHelper.getInstance().insertOrUpdate(switchInfo);

        // 保存新的版本号和加载状态
        mStrategyClient.saveVersionCache(mChildId, "switch", version);
        mStrategyClient.saveStrategyLoadCache(mChildId, "switch", 0);
    }

    /**
     * 根据内容向下游存储系统更新反诈骗策略显示
     *
     * @param info 策略显示内容JSON对象
     */
    private void applyAntiScam(StrategyInfo info) {
        // There is no version check, so every delivery of this type rewrites the stored value.
        if (info == null) {
            Logger2.warn(TAG, "applyAntiScam -> info null");
            return;
        }
        Logger2.warn(TAG, "applyAntiScam info");
        String content = info.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        PreventFraudInfo preventFraudInfo = GsonUtil.fromJson(content, PreventFraudInfo.class);
        if (preventFraudInfo == null) {
            Logger2.warn(TAG, "applyAntiScam -> PreventFraudInfo null");
            return;
        }
        // Stored per child, so each child keeps its own fraud-prevention switch.
        SharedPreferencesUtils.setBooleanValueForUser(mContext, mChildId,
            "prevent_fraud_switch", preventFraudInfo.isPreventFraudSwitchStatus());
    }

    /**
     * 根据内容向下游存储系统更新不响应策略显示
     *
     * @param info 策略显示内容JSON对象
     */
    private void applyNoOperation(StrategyInfo info) {
        if (info == null) {
            Logger2.warn(TAG, "applyNoOperation -> info null");
            return;
        }
        Logger2.warn(TAG, "applyNoOperation info");
        String content = info.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        NoResponseRemindInfo noResponseRemindInfo = GsonUtil.fromJson(content, NoResponseRemindInfo.class);
        if (noResponseRemindInfo == null) {
            Logger2.warn(TAG, "applyNoOperation -> NoResponseRemindInfo null");
            return;
        }
        // The time is rejected only when both parts are zero or below. For example, hour 0 with
        // minute 30 is accepted, hour 0 with minute 0 is rejected, and hour -1 with minute 5
        // passes because the minute is positive.
        if ((noResponseRemindInfo.getNoResponseTimeHour() <= 0)
                && (noResponseRemindInfo.getNoResponseTimeMinute() <= 0)) {
            Logger2.warn(TAG, "applyNoOperation invalid time");
            return;
        }
        // All four settings are written only after the time check, so an invalid time leaves the
        // previous switch, time and default flag unchanged.
        NoResponseConfig noResponseConfig = NoResponseConfig.getInstance();
        noResponseConfig.setSwitchForUser(mChildId, noResponseRemindInfo.isNoResponseSwitchStatus());
        noResponseConfig.setTimeHourForUser(mChildId, noResponseRemindInfo.getNoResponseTimeHour());
        noResponseConfig.setTimeMinuteForUser(mChildId, noResponseRemindInfo.getNoResponseTimeMinute());
        noResponseConfig.setDefaultFlagForUser(mChildId, noResponseRemindInfo.isNoResponseDefaultFlag());
    }

    /**
     * 生效手机端的定时息屏
     *
     * @param info 请求的策略信息
     */
    private void applyScreenSwitchStatus(StrategyInfo info) {
        // 数据为空则不处理
        if (info == null) {
            // Null info or empty content leaves the stored status unchanged.
            return;
        }
        String content = info.getContent();
        // 数据项内容为空
        if (!TextUtils.isEmpty(content)) {
            ScreenSwitchStatusInfo screenSwitchStatusInfo = GsonUtil.fromJson(content,
                    ScreenSwitchStatusInfo.class);
            if (screenSwitchStatusInfo == null) {
                Logger2.warn(TAG, "applyScreenSwitchStatus -> ScreenSwitchStatusInfo null");
                return;
            }
            // Unlike the other preference writes here, this uses the non-per-user setter. The
            // value is shared across children rather than keyed by mChildId.
            SharedPreferencesUtils.setBooleanValue(mContext,
                    "screenSwitchStatus", screenSwitchStatusInfo.isScreenSwitchStatus());
            Log.d(TAG, "applyScreenSwitchStatus: " + screenSwitchStatusInfo.isScreenSwitchStatus());
        }
    }

    /**
     * 生效手机端的定时强制休息
     *
     * @param info 请求的策略信息
     */
    private void applyRestReminder(StrategyInfo info) {
        if (info == null) {
            Logger2.warn(TAG, "applyRestReminder -> info null");
            return;
        }
        String content = info.getContent();
        // 数据项内容为空
        if (!TextUtils.isEmpty(content)) {
            RestReminderInfo reminderInfo = GsonUtil.fromJson(content, RestReminderInfo.class);
            if (reminderInfo != null) {
                // The whole parsed object goes to RestReminderManager. An empty content or a parse
                // that yields null leaves its current settings in place.
                RestReminderManager.getInstance().setRestReminderInfo(reminderInfo);
                Logger2.warn(TAG, "applyRestReminder info to SP.");
            }
        }
    }

    /**
     * 检查是否为默认的可用时长
     *
     * @param info 策略信息
     * @return 判断是否为默认时长结果
     */
    private boolean isDefaultDuration(StrategyInfo info) {
        // Parses the content again on its own; nothing from applyAvailableDuration is reused.
        String content = info.getContent();
        AvailableDurationsInfo availableDurationsInfo = GsonUtil.fromJson(content, AvailableDurationsInfo.class);
        if (availableDurationsInfo == null) {
            Logger2.warn(TAG, "mOnGetStrategy -> AvailableDurationsInfo null");
            return false;
        }
        Logger2.info(TAG, "mOnGetStrategy -> AvailableDurationsInfo:");

        // 策略可用时长列表
        List<AvailableDurationsInfo.Duration> durationList = availableDurationsInfo.getDurations();
        // A null or non-two-element list counts as not default before the per-entry checks run.
        return durationList != null && durationList.size() == 2 && isDefaultDurationList(durationList);

    }

    /**
     * 检查是否为默认的休眠时长
     *
     * @param info 策略信息
     * @return 判断是否为默认时长结果
     */
    private boolean isDefaultSleepTimes(StrategyInfo info) {
        String content = info.getContent();
        SleepTimesInfo sleepTimesInfo = GsonUtil.fromJson(content, SleepTimesInfo.class);
        if (sleepTimesInfo == null) {
            return false;
        }

        // Logs the full parsed sleep times object via toString before checking the list.
        Logger2.info(TAG, "mOnGetStrategy -> onResponse: sleepTimesInfo: " + sleepTimesInfo.toString());

        // 策略休眠时段列表
        List<SleepTimesInfo.StartEndTime> sleepTimeList = sleepTimesInfo.getTimeList();
        // Default sleep times means a present but empty list. A null list, or any entry at all,
        // gives false.
        return sleepTimeList != null && sleepTimeList.size() == 0;
    }

    /**
     * 判断策略是否为默认的可用时长
     *
     * @param durations 策略可用时长对象
     * @return 是否为默认的可用时长
     */
    private boolean isDefaultDurationList(List<AvailableDurationsInfo.Duration> durations) {
        // Repeats the size check so that the get(0) and get(1) calls below never go out of range,
        // even if called from elsewhere.
        if (durations.size() != 2) {
            return false;
        }
        // Order matters: entry 0 must be the workday rule and entry 1 the weekend rule. A list
        // with the weekend rule first is not treated as default, even with identical values.
        boolean isDefaultWorkDay = durations.get(0).getRuleName().equals("workday")
                && durations.get(0).getDuration() == 120
                && durations.get(0).getDays().equals("1,2,3,4,5");

        // The weekend rule must match the exact string "6,7", so a spacing variant such as "6, 7"
        // fails the check.
        boolean isDefaultWeekDay = durations.get(1).getRuleName().equals("weekend")
                && durations.get(1).getDuration() == 120
                && durations.get(1).getDays().equals("6,7");

        return isDefaultWorkDay && isDefaultWeekDay;
    }

    /**
     * 使用请求到的策略
     *
     * @param info 策略信息
     */
    public void applyStrategy(StrategyInfo info) {
        // A null info or empty type is logged and ignored, with no cache writes.
        if (info == null) {
            Logger2.warn(TAG, "applyStrategy -> null parameter");
            return;
        }

        String strategyType = info.getStrategyType();
        if (TextUtils.isEmpty(strategyType)) {
            Logger2.warn(TAG, "applyStrategy -> empty strategyType");
            return;
        }
        Logger2.info(TAG, "applyStrategy -> strategyType: content:");
        // Any type not listed falls through to default and is silently ignored.
        switch (strategyType) {
            case "availableDuration":
                applyAvailableDuration(info);
                break;
            case "blackUrls":
                applyBlackUrls(info);
                break;
            case "appLimit":
                applyAppLimit(info);
                break;
            case "sleepTimes":
                applySleepTimes(info);
                break;
            case "switch":
                applySwitch(info);
                break;
            case "geoFence":
                applyGeoFenceInfo(info);
                break;
            case "antiScam":
                applyAntiScam(info);
                break;
            case "noOperation":
                applyNoOperation(info);
                break;
            case "screenSwitchStatus":
                applyScreenSwitchStatus(info);
                break;
            case "locationAlert":
                applyLocationAlert(info);
                break;
            case "restReminder":
                applyRestReminder(info);
                break;
            default:
                break;
        }
    }

    /**
     * 判断时长规则是否为默认规则（可用时长和休眠时间均为默认时）
     *
     * @param strategyList 策略列表
     */
    public boolean checkIsDefaultTimeRule(List<StrategyInfo> strategyList, String userId) {
        // Returns false without recording anything when the list or userId is missing.
        if (strategyList == null || TextUtils.isEmpty(userId)) {
            Logger2.warn(TAG, "checkIsDefaultTimeRule -> null parameter");
            return false;
        }
        // Both flags start false, so a list lacking either strategy type yields false. If a type
        // appears more than once, the last occurrence decides.
        boolean isDefaultDuration = false;
        boolean isDefaultSleepTimes = false;
        for (StrategyInfo strategyInfo : strategyList) {
            String strategyType = strategyInfo.getStrategyType();
            // One entry with an empty type aborts the whole check, and ContractUtils is not
            // updated for this call.
            if (TextUtils.isEmpty(strategyType)) {
                Logger2.warn(TAG, "checkIsDefaultTimeRule -> empty strategyType");
                return false;
            }

            switch (strategyType) {
                case "availableDuration":
                    isDefaultDuration = isDefaultDuration(strategyInfo);
                    break;
                case "sleepTimes":
                    isDefaultSleepTimes = isDefaultSleepTimes(strategyInfo);
                    break;
                default:
                    break;

            }
        }

        // Both must hold. For example, default durations with one sleep period give false.
        boolean isDefaultRule = isDefaultDuration && isDefaultSleepTimes;
        // The result is recorded for the userId argument, which is passed separately from the
        // child id held by this helper.
        ContractUtils.setDefaultConfig(userId, isDefaultRule);
        Logger2.info(TAG, "checkIsDefaultTimeRule isDefaultRule: " + isDefaultRule);
        return isDefaultRule;
    }
}
