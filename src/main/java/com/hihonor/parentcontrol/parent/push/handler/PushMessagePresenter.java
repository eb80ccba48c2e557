/*
 * Receives push messages as sticky EventBus events, parses each into a PushMessageInfo with Gson
 * and routes it to a handler by its command string. Before routing, checkAutoAccept posts a
 * successful pairing ValueEvent for a fixed set of commands when the message timestamp is recent.
 * Depending on the command, a handler does one of these: posts sticky events, sends local
 * broadcasts, writes location history, queries and applies strategies, or starts
 * StudentMessageHandleService. Student-message commands are first checked against the current
 * account and the bind table, and bind info is reloaded when no relation is found.
 */
package com.hihonor.parentcontrol.parent.push.handler;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.MessageHelper;
import com.hihonor.parentcontrol.parent.apptime.NetWorkAndLoginHelper;
import com.hihonor.parentcontrol.parent.apptime.NotificationHelper;
import com.hihonor.parentcontrol.parent.apptime.RefreshHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.callback.LocationCallback;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.LocationRequestClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.DispatchedMessage;
import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.NotificationDataBean;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.event.BandingResponseEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.event.TripleStringEvent;
import com.hihonor.parentcontrol.parent.event.ValueEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.BasePresenter;
import com.hihonor.parentcontrol.parent.service.StudentMessageHandleService;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches incoming push messages by their command.
 *
 */
public class PushMessagePresenter extends BasePresenter {

    private static final String TAG = "PushMessagePresenter";

    /**
     * Commands for which checkAutoAccept posts a successful pairing result. Each one also has its
     * own case in the onPushMessage switch, so it gets both treatments.
     */
    private String[] autoAcceptCommands = {"1007", "1008", "1012", "1013", "1022", "1024", "1027"};

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers in this process get it.
     * The result code is then reported from the data's error code.
     */
    private void sendLocation(LocationData locationData) {
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(AppContextHolder.getAppContext());
        Intent intent = new Intent("com.hihonor.parentcontrol.Action.getLocationData");
        intent.putExtra("LocationData", locationData);
        localBroadcast.sendBroadcast(intent);
        reportResultCode(locationData.getErrorCode());
    }

    /**
     * Called at the end of handleLocationResponse. It builds a second LocationData straight from
     * the raw push strings, without a context, and hands it to sendLocation.
     */
    private void handleLocationResult(PushMessageInfo pushInfo) {
        LocationData location = new LocationData();
        // The setters run in order inside one try. If the latitude fails to parse, for example
        // "abc", every later field stays unset, but the partly filled object is still broadcast.
        try {
            location.setLatitude(Double.valueOf(pushInfo.getLatitude()));
            location.setLongitude(Double.valueOf(pushInfo.getLongitude()));
            location.setUserName(pushInfo.getFromUsername());
            location.setUsrId(pushInfo.getFromUserId());
            // A nonzero code is only logged. The data is still sent, and reportResultCode maps
            // that code to resultCode 3.
            int eCode = Integer.parseInt(pushInfo.getErrorCode());
            if (eCode != 0) {
                Logger2.warn(TAG, "doProcess ->> get location data failed. eCode: " + eCode);
            }
            location.setErrorCode(eCode);
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "doProcess: NumberFormatException");
        }
        sendLocation(location);
    }

    /**
     * Error code 0 maps to resultCode "1", and any other code, including a negative one, maps to
     * "3". The map is then reported under event id 800001151.
     */
    private void reportResultCode(int errorCode) {
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        if (errorCode == 0) {
            params.put("resultCode", String.valueOf(1));
        } else {
            params.put("resultCode", String.valueOf(3));
        }
        ReporterUtils.reportMap(800001151, params);
    }

    /**
     * Callback shared by every handleLocationRequest call. Each non-null entry is written to
     * location history, posted as a sticky TripleStringEvent and broadcast.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationsLoaded(List<LocationsInfo> locationInfos) {
            // A null or empty result ends here, with no broadcast and no result report.
            if (locationInfos == null || locationInfos.size() == 0) {
                Logger2.debug(TAG, "onGetLocation -> locationsInfo is null or size is zero");
                return;
            }
            // Checked once before the loop because getAccountInfo is dereferenced for every entry
            // below.
            if (!AccountLoginClient.getInstance().isLoggedIn()) {
                Logger2.warn(
                        TAG,
                        "onGetLocation but account is not login status, you may get null accountInfo");
                return;
            }
            for (LocationsInfo info : locationInfos) {
                if (info == null) {
                    continue;
                }
                // The error code argument is 0 for every entry, unlike handleLocationResponse,
                // which parses it from the push.
                LocationData locationData =
                        new LocationData(
                                AppContextHolder.getAppContext(),
                                info.getLatitude(),
                                info.getLongitude(),
                                info.getUserName(),
                                info.getUserId(),
                                0);
                locationData.setParentId(
                        AccountLoginClient.getInstance().getAccountInfo().getUserId());
                locationData.setTimeStamp(info.getUpdateTime());
                // add or update database history-locations
                LocationDbHelper.getInstance()
                        .insertOrUpdate(
                                locationData,
                                AccountLoginClient.getInstance().getAccountInfo().getUserId(),
                                info.getUserId());
                Logger2.debug(TAG, "onGetLocation -> postSticky RemotePositioningEvent");
                // The event carries longitude before latitude, the same order
                // handleLocationResponse uses. Here both values are stringified doubles; there
                // they are the raw push strings.
                EventBusHelper.postSticky(
                        new TripleStringEvent(
                                info.getUserId(),
                                String.valueOf(info.getLongitude()),
                                String.valueOf(info.getLatitude())));
                sendLocation(locationData);
            }
        }

        // Only code 0 counts as enabled, and every code is logged first.
        @Override
        public boolean isLocationEnabled(int errorCode) {
            Logger2.debug(TAG, "onResponse ->> result: " + errorCode);
            return errorCode == 0;
        }
    };

    /**
     * Fallback for hasBindRelation when the database query throws. Any non-empty bind preference
     * string stored for the child counts as a relation.
     */
    private boolean hasCachedRelation(String childId) {
        String bindPrefs = BindAccountDbHelper.getInstance().getBindPrefs(childId);
        return !TextUtils.isEmpty(bindPrefs);
    }

    /**
     * The isAgree=true broadcast is sent right after queryStrategy is called, not from its
     * callback, so it does not wait for the strategies to be applied.
     */
    private void handleAppointAgree(PushMessageInfo pushMessageInfo) {
        handleUpdateStrategy(pushMessageInfo);
        Intent intent = new Intent();
        intent.putExtra("isAgree", true);
        intent.setAction("com.hihonor.parentcontrol.parent.appoint");
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Queries only the strategy type named in the push for the sending child, then applies the
     * first returned strategy whose type matches exactly.
     */
    private void handleApplyStrategy(PushMessageInfo pushInfo) {
        String userId = pushInfo.getFromUserId();
        String strategyType = pushInfo.getStrategyType();
        final AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();
        // A missing sender, a missing type or no logged-in account stops this before any request.
        // The parent id is read here, and the callback uses that value.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(strategyType) || account == null) {
            Logger2.warn(TAG, "handleCmdApplyStrategy -> error para");
            return;
        }
        final String parentId = account.getUserId();
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "handleCmdApplyStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance()
                .queryStrategy(
                        userId,
                        strategyType,
                        traceId,
                        new StrategyCallback() {
                            @Override
                            public void onStrategiesLoaded(List<StrategyInfo> strategies, String childId) {
                                // The refresh state is set to true before the null check, so it is
                                // set even when the response carries no strategies.
                                RefreshHelper.getInstance()
                                        .updateRefreshState(childId, "strategy", true);
                                if (strategies == null || childId == null) {
                                    Logger2.warn(TAG, "IOnGetStrategy -> null response info. traceId:" + traceId);
                                    return;
                                }
                                StrategyLoadHelper loadHelper =
                                        new StrategyLoadHelper(
                                                parentId, childId, AppContextHolder.getAppContext());
                                for (StrategyInfo strategy : strategies) {
                                    // The match is exact and case-sensitive. The break means at
                                    // most one strategy is applied, even if several share the
                                    // type.
                                    if (strategyType.equals(strategy.getStrategyType())) {
                                        loadHelper.applyStrategy(strategy);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onStrategyCount(int errorCode, String childId) {
                                Logger2.warn(
                                        TAG,
                                        "handleCmdApplyStrategy -> error. traceId:"
                                                + traceId
                                                + ",errorCode:"
                                                + errorCode);
                                RefreshHelper.getInstance()
                                        .updateRefreshState(childId, "strategy", false);
                            }
                        });
    }

    /**
     * Sticky, so a subscriber that registers later still receives the latest pairing result for
     * that child.
     */
    private void postPairingResult(String childId, boolean isSuccess) {
        EventBusHelper.postSticky(new ValueEvent(childId, isSuccess));
    }

    /**
     * A non-empty message is treated as an app icon upload request; an empty one posts
     * StatRepResponseEvent(1, 2).
     */
    private void handleReportStat(PushMessageInfo pushMessageInfo) {
        Logger2.debug(TAG, "handleCmdReportStat -> start");
        if (!TextUtils.isEmpty(pushMessageInfo.getMessage())) {
            handleUploadAppIcon(pushMessageInfo);
        } else {
            EventBusHelper.postSticky(
                    new StatRepResponseEvent(1, 2));
        }
    }

    /**
     * Posts two sticky events, with second argument 0 and then 1. EventBus keeps one sticky event
     * per class, so late subscribers see only the one posted with 1.
     */
    private void handleReportStatBasic(PushMessageInfo pushMessageInfo) {
        Logger2.debug(TAG, "handleCmdReportStat -> start");
        EventBusHelper.postSticky(
                new StatRepResponseEvent(1, 0));
        EventBusHelper.postSticky(
                new StatRepResponseEvent(1, 1));
    }

    /**
     * Forwards the binding reply fields exactly as the push supplied them, stamped with the local
     * receive time.
     */
    private void handleRelationInfo(PushMessageInfo pushMessageInfo) {
        EventBusHelper.postSticky(
                new BandingResponseEvent(
                        pushMessageInfo.getFromUserId(),
                        pushMessageInfo.getFromUsername(),
                        pushMessageInfo.getToUserId(),
                        pushMessageInfo.getIsAgree(),
                        pushMessageInfo.getErrorCode(),
                        System.currentTimeMillis(),
                        pushMessageInfo.getMessage()));
    }

    /**
     * Coordinates and error code are parsed in one try, so after a failure the remaining values
     * keep 0.0 or 0. For example, a bad longitude keeps the parsed latitude but records longitude
     * 0.0 and error code 0.
     */
    private void handleLocationResponse(PushMessageInfo pushMessageInfo) {
        double lat = 0.0;
        double lgt = 0.0;
        int errorCode = 0;
        // Returns before any parsing when logged out, because the account id is read twice below.
        if (!AccountLoginClient.getInstance().isLoggedIn()) {
            Logger2.warn(
                    TAG,
                    "handleCmdResponseLocation"
                            + " but account is not login status, you may get null accountInfo");
            return;
        }
        try {
            lat = Double.parseDouble(pushMessageInfo.getLatitude());
            lgt = Double.parseDouble(pushMessageInfo.getLongitude());
            errorCode = Integer.parseInt(pushMessageInfo.getErrorCode());
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "onPushMessage: error NumberFormatException");
        }
        LocationData locationData =
                new LocationData(
                        AppContextHolder.getAppContext(),
                        lat,
                        lgt,
                        pushMessageInfo.getFromUsername(),
                        pushMessageInfo.getFromUserId(),
                        errorCode);
        locationData.setTimeStamp(pushMessageInfo.getLocTimestamp());
        locationData.setParentId(AccountLoginClient.getInstance().getAccountInfo().getUserId());
        // add or update database history-locations
        LocationDbHelper.getInstance()
                .insertOrUpdate(
                        locationData,
                        AccountLoginClient.getInstance().getAccountInfo().getUserId(),
                        pushMessageInfo.getFromUserId());
        Logger2.warn(TAG, "onPushMessage -> postSticky RemotePositioningEvent:" + errorCode);
        // Unlike the stored LocationData, this event carries the raw push strings, so a malformed
        // coordinate is passed on exactly as sent.
        EventBusHelper.postSticky(
                new TripleStringEvent(
                        pushMessageInfo.getFromUserId(),
                        pushMessageInfo.getLongitude(),
                        pushMessageInfo.getLatitude()));
        // Broadcasting and result reporting happen in handleLocationResult, which parses the same
        // fields again.
        handleLocationResult(pushMessageInfo);
    }

    /**
     * Requests the sender's locations from LocationRequestClient. Results arrive in
     * locationCallback, and a fresh trace id ties the request to its log lines.
     */
    private void handleLocationRequest(PushMessageInfo pushMessageInfo) {
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "handleCmdResponseLocationNew -> requestGetLocation traceId:" + traceId);
        LocationRequestClient.getInstance()
                .requestLocations(pushMessageInfo.getFromUserId(), traceId, locationCallback);
    }

    /**
     * One text, built from unbind_info_apply with StringMasker.displayName of the nickname and
     * user name, is stored on the bean and also used as the notification body.
     */
    private void handleUnbindApply(PushMessageInfo pushMessageInfo) {
        String nickName = pushMessageInfo.getFromNickName();
        String userName = pushMessageInfo.getFromUsername();
        String usrId = pushMessageInfo.getFromUserId();
        NotificationDataBean dataBean =
                new NotificationDataBean(userName, usrId, NotificationDataBean.INIT_MIND_TIMES);
        dataBean.setNickName(nickName);
        String notifyContent =
                AppContextHolder.getAppContext()
                        .getString(R.string.unbind_info_apply, StringMasker.displayName(nickName, userName));
        dataBean.setNotifyContent(notifyContent);
        NotificationHelper.sendUnBindActionNotification(
                AppContextHolder.getAppContext(),
                AppContextHolder.getAppContext().getString(R.string.request_unbind_account),
                notifyContent,
                dataBean);
    }

    /**
     * messageTime is the location timestamp from the push, and the message qualifies only when now
     * minus that time is at most 60000 ms. A timestamp 30 s old with command 1008 posts
     * ValueEvent(sender, true); one 61 s old posts nothing. A timestamp in the future gives a
     * negative difference and also qualifies.
     */
    private void checkAutoAccept(long messageTime, String fromUserId, String command) {
        if (System.currentTimeMillis() - messageTime <= 60000L
                && !TextUtils.isEmpty(fromUserId)
                && !TextUtils.isEmpty(command)) {
            for (String autoAcceptCommand : autoAcceptCommands) {
                if (command.equals(autoAcceptCommand)) {
                    postPairingResult(fromUserId, true);
                    break;
                }
            }
        }
    }

    /**
     * Defers updateStdMessage until NetWorkAndLoginHelper reports a successful login. On failure
     * only the error code is logged, and the update is not run.
     */
    private void handleStdMsgUpdate(PushMessageInfo pushMsg) {
        Logger2.info(TAG, "handleStdMsgUpdate, process message.");
        String childId = pushMsg.getFromUserId();
        final MessageHelper messageHelper =
                new MessageHelper(AppContextHolder.getAppContext(), childId);
        NetWorkAndLoginHelper.getInstance(AppContextHolder.getAppContext())
                .init(
                        new NetWorkAndLoginHelper.Callback() {
                            @Override
                            public void onLoginSuccess() {
                                messageHelper.updateStdMessage();
                            }

                            @Override
                            public void onLoginFailed(int errorCode) {
                                Logger2.error(TAG, "login fail. error code: " + errorCode);
                            }
                        });
    }

    /**
     * Unwraps the message JSON into a DispatchedMessage and passes its command and data to
     * StudentMessageHandleService as the extras student_command and student_data. An empty or
     * unparseable message stops here.
     */
    private void handleStudentMessage(PushMessageInfo pushMsg) {
        Logger2.info(TAG, "handleStudentMessage, process message.");
        String message = pushMsg.getMessage();
        if (TextUtils.isEmpty(message)) {
            Logger2.warn(TAG, "handleStudentMessage failed, empty message.");
            return;
        }
        DispatchedMessage dispatchedMessage = GsonUtil.fromJson(message, DispatchedMessage.class);
        if (dispatchedMessage == null) {
            Logger2.warn(TAG, "handleStudentMessage failed, parse message failed");
            return;
        }
        Intent intentService =
                new Intent(AppContextHolder.getAppContext(), StudentMessageHandleService.class);
        intentService.putExtra("student_command", dispatchedMessage.getCommand());
        intentService.putExtra("student_data", dispatchedMessage.getData());
        AppContextHolder.getAppContext().startService(intentService);
    }

    /**
     * Queries every strategy type in the pipe-separated list for the sender and applies all
     * returned strategies, unlike handleApplyStrategy, which applies at most one.
     */
    private void handleUpdateStrategy(PushMessageInfo pushMessageInfo) {
        String userId = pushMessageInfo.getFromUserId();
        final AccountInfo account = AccountLoginClient.getInstance().getAccountInfo();
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "handleUpdateStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance()
                .queryStrategy(
                        userId,
                        "availableDuration|sleepTimes|appLimit|blackUrls|switch|geoFence|noOperation|restReminder|antiScam|locationAlert",
                        traceId,
                        new StrategyCallback() {
                            @Override
                            public void onStrategiesLoaded(List<StrategyInfo> strategies, String childId) {
                                RefreshHelper.getInstance()
                                        .updateRefreshState(childId, "strategy", true);
                                if (strategies == null || childId == null) {
                                    Logger2.warn(TAG, "IOnGetStrategy -> null response info. traceId:" + traceId);
                                    return;
                                }
                                StrategyLoadHelper loadHelper =
                                        new StrategyLoadHelper(
                                                account.getUserId(), childId, AppContextHolder.getAppContext());
                                for (StrategyInfo strategy : strategies) {
                                    loadHelper.applyStrategy(strategy);
                                }
                                // The child is marked as loaded only after all strategies are
                                // applied. The agreement notification is then sent with the
                                // original push info.
                                SharedPreferencesUtils.setStrategyLoaded(AppContextHolder.getAppContext(), childId, true);
                                NotificationHelper.sendCheckAgreeNotification(
                                        AppContextHolder.getAppContext(), pushMessageInfo);
                            }

                            @Override
                            public void onStrategyCount(int errorCode, String childId) {
                                Logger2.warn(TAG, "handleUpdateStrategy -> error:" + errorCode);
                                RefreshHelper.getInstance()
                                        .updateRefreshState(childId, "strategy", false);
                            }
                        });
    }

    /**
     * On push message.
     *
     * @param messageEvent the message event
     */
    @Subscribe(priority = 100, sticky = true)
    public void onPushMessage(PushMessageEvent messageEvent) {
        // The sticky subscription means a message posted before this presenter registered is still
        // delivered when it registers.
        if (messageEvent == null) {
            Logger2.error(TAG, "onPushMessage -> messageEvent is null");
            return;
        }
        String pushMessage = messageEvent.getContent();
        Logger2.info(TAG, "pushMessage -> pushMessage content: ");
        PushMessageInfo pushMessageInfo =
                GsonUtil.fromJson(pushMessage, PushMessageInfo.class);
        if (pushMessageInfo == null) {
            Logger2.error(TAG, "onPushMessage -> get null pushMessageInfo");
            return;
        }
        Logger2.info(TAG, "onPushMessage -> content: ");
        String command = pushMessageInfo.getCommand();
        Logger2.warn(TAG, "onPushMessage -> command: " + command);
        // Runs before dispatch for every message, so commands listed in autoAcceptCommands both
        // post a pairing result and reach their own case.
        checkAutoAccept(pushMessageInfo.getLocTimestamp(), pushMessageInfo.getFromUserId(), command);
        // A null command is replaced with an empty string because switching on a null String
        // throws NullPointerException. No case is empty, so such a message falls through to
        // default, like any unknown command.
        switch (command == null ? "" : command) {
            case "1002":
                handleRelationInfo(pushMessageInfo);
                break;
            case "1019":
                // This case posts the pairing result from the usage access flag, so it can post
                // false, while checkAutoAccept only ever posts true.
                postPairingResult(pushMessageInfo.getFromUserId(), pushMessageInfo.isUsageInformationAccess());
                break;
            case "1007":
                handleLocationResponse(pushMessageInfo);
                break;
            case "1008":
                handleLocationRequest(pushMessageInfo);
                break;
            case "1012":
                handleReportStatBasic(pushMessageInfo);
                break;
            case "1022":
                handleApplyStrategy(pushMessageInfo);
                break;
            case "1003":
                handleUnbindApply(pushMessageInfo);
                break;
            case "1013":
                handleReportStat(pushMessageInfo);
                break;
            case "1024":
                handleAppointAgree(pushMessageInfo);
                break;
            case "1027":
                ContentRatingUtils.handleRatingResponse(AppContextHolder.getAppContext(), pushMessageInfo);
                break;
            // Both 1029 variants pass the account and bind checks before any work is done.
            case "1029":
                preHandleStudentMessage(pushMessageInfo);
                break;
            case "1029:query":
                preHandleStdMsgUpdate(pushMessageInfo);
                break;
            default:
                break;
        }
    }

    /**
     * toUserId may be a single id or a bracketed, comma-separated list. "[a, b]" becomes "a, b"
     * and is split into "a" and " b", and " b" matches after trim. A single id with no comma is
     * compared without trimming.
     */
    private boolean isToCurrentAccount(String toUserId) {
        if (TextUtils.isEmpty(toUserId)) {
            Logger2.info(TAG, "isToCurrentAccount -> toUserid is empty.");
            return false;
        }
        AccountInfo current = AccountLoginClient.getInstance().getAccountInfo();
        if (current == null) {
            Logger2.info(TAG, "isToCurrentAccount -> account info is null.");
            return false;
        }
        Logger2.info(
                TAG,
                "current acc = " + StringMasker.displayName(current.getNickName(), current.getUserName()));
        String toUserIds = toUserId.replace("[", "").replace("]", "");

        if (!toUserIds.contains(",")) {
            if (current.getUserId().equals(toUserIds)) {
                Logger2.info(
                        TAG,
                        "matched, one bind relation. userId = "
                                + StringMasker.displayName(current.getNickName(), current.getUserId()));
                return true;
            }
        } else {
            String[] userIds = toUserIds.split(",");
            for (String userId : userIds) {
                if (!TextUtils.isEmpty(userId) && current.getUserId().equals(userId.trim())) {
                    Logger2.info(
                            TAG,
                            "matched, many bind relations. userId = "
                                    + StringMasker.displayName(current.getNickName(), current.getUserId()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the bind table has a row for the sender. If the query throws, the answer
     * comes from hasCachedRelation instead, so a failing database alone does not reject the
     * sender.
     */
    private boolean hasBindRelation(String fromUserId) {
        boolean hasRelation = false;
        BindingAccount account;
        boolean error = false;
        try {
            account = BindAccountDbHelper.getInstance().queryByBindingUserId(fromUserId);
        } catch (Exception e) {
            Logger2.error(TAG, "e = " + e.getLocalizedMessage());
            account = null;
            error = true;
        }
        if (error) {
            return hasCachedRelation(fromUserId);
        }
        if (account != null) {
            hasRelation = true;
        }
        return hasRelation;
    }

    /**
     * Drops messages not addressed to the logged-in account. With a known binding it processes at
     * once; otherwise it reloads bind info and checks again in the callback. A null list ends
     * handling with no retry.
     */
    private void preHandleStudentMessage(PushMessageInfo pushMessageInfo) {
        if (!isToCurrentAccount(pushMessageInfo.getToUserId())) {
            Logger2.warn(TAG, "preHandleStudentMessage, Message is not send to current account.");
            return;
        }
        if (hasBindRelation(pushMessageInfo.getFromUserId())) {
            handleStudentMessage(pushMessageInfo);
        } else {
            AccountLoginClient.getInstance()
                    .startLoadBindInfo(
                            list -> {
                                if (list == null) {
                                    Logger2.info(
                                            TAG,
                                            "preHandleStudentMessage, No bind relation or load fail.");
                                    return;
                                }
                                // The returned list is only checked for null; the relation is read
                                // again through BindAccountDbHelper.
                                boolean isBinding = hasBindRelation(pushMessageInfo.getFromUserId());
                                if (isBinding) {
                                    handleStudentMessage(pushMessageInfo);
                                } else {
                                    Logger2.warn(
                                            TAG, "preHandleStudentMessage, Not bind with current user.");
                                }
                            });
        }
    }

    /**
     * Same account and binding gate as preHandleStudentMessage, ending in handleStdMsgUpdate
     * instead.
     */
    private void preHandleStdMsgUpdate(PushMessageInfo pushMsg) {
        if (!isToCurrentAccount(pushMsg.getToUserId())) {
            Logger2.warn(TAG, "preHandleStdMsgUpdate, Message is not send to current account.");
            return;
        }
        if (hasBindRelation(pushMsg.getFromUserId())) {
            handleStdMsgUpdate(pushMsg);
        } else {
            AccountLoginClient.getInstance()
                    .startLoadBindInfo(
                            list -> {
                                if (list == null) {
                                    Logger2.info(
                                            TAG, "preHandleStdMsgUpdate, No bind relation or load fail.");
                                    return;
                                }
                                boolean isBinding = hasBindRelation(pushMsg.getFromUserId());
                                if (isBinding) {
                                    handleStdMsgUpdate(pushMsg);
                                } else {
                                    Logger2.warn(TAG, "preHandleStdMsgUpdate, Not bind with current user.");
                                }
                            });
        }
    }

    /**
     * Acts only when the JSON has subType "appIconUpload" and a non-empty packageName.
     * {"subType":"appIconUpload","packageName":"x"} fetches the icon for x; without packageName
     * the value stays "" and nothing happens. Invalid JSON is only logged.
     */
    private void handleUploadAppIcon(PushMessageInfo pushMessageInfo) {
        String message = pushMessageInfo.getMessage();
        JSONObject json;
        try {
            json = new JSONObject(message);
            if (json.has("subType")) {
                String subType = json.getString("subType");
                String packageName = "";
                if (json.has("packageName")) {
                    packageName = json.getString("packageName");
                }
                if (subType.equals("appIconUpload") && !TextUtils.isEmpty(packageName)) {
                    Logger2.info(
                            TAG, "handleUploadAppIconPush getAppIconFromChild :" + packageName);
                    // get icon from child
                    AppListDbHelper.getInstance()
                            .fetchIconFromChild(packageName, null, null, null);
                }
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "handleCmdReportAppList JSONException");
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
