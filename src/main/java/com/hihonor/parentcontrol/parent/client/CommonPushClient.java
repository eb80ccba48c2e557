/*
 * Sends push commands to a child's device without blocking the caller. Each public send method
 * checks its target, sets a command code and target user, makes a trace id for logging, and passes
 * the message to sendPushMessage. sendPushMessage stamps the push code and submits a PushTask to
 * ThreadPoolManager, and the task's run calls CommonPushAgent.sendCommonPush.
 * sendContractPushMessage also fills a ContractMessageInfo from stored rules, adding each section
 * only when that account's flag allows it. Every public send method passes a null callback, so the
 * agent's result never reaches the caller.
 */
package com.hihonor.parentcontrol.parent.client;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.datastructure.AppIconUploadPussMessage;
import com.hihonor.parentcontrol.parent.datastructure.AppLimitInfo;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.ContractMessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.PushMessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;
import com.hihonor.parentcontrol.parent.agent.CommonPushAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.json.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送公共推送消息给从设备
 *
 */
public class CommonPushClient {
    /**
     * Created when the class loads, so getInstance needs no locking; the private constructor keeps
     * this the only instance.
     */
    private static CommonPushClient instance = new CommonPushClient();

    /**
     * Set once by the constructor and read by each PushTask's run on a pool thread, through the
     * outer instance.
     */
    private CommonPushAgent pushAgent = null;

    private CommonPushClient() {
        pushAgent = new CommonPushAgent();
    }

    /**
     * Builds one AppLimitInfo from the child's group info and per-app time list, both read with
     * userId. fillStrategyContract passes the child account id here, not the parent id.
     */
    private void fillAppLimits(String userId, ContractMessageInfo message) {
        AppLimitInfo appLimitInfo = new AppLimitInfo();
        appLimitInfo.setGroupList(GroupInfoProviderHelper.parseAllGroupInfo(AppContextHolder.getAppContext(), userId));
        appLimitInfo.setAppTimeList(AppTimeProviderHelper.getAppTimeJsonList(AppContextHolder.getAppContext(), userId));
        message.setAppLimits(appLimitInfo);
    }

    /**
     * Each contract section is added only when its per-account flag from CommonUtils is set. The
     * rest reminder also needs BindAccountDbHelper to report support for the account. With no
     * logged-in parent account it logs and returns, so the message keeps only its command and
     * target, and sendContractPushMessage still sends it. Example: the time flag is true, the
     * rest-reminder flag is true but support is false, and the other flags are false; then only
     * durations are set.
     */
    private void fillStrategyContract(String accountId, ContractMessageInfo message) {
        AccountInfo parentAccountInfo = AccountLoginClient.getInstance().getAccountInfo();
        boolean isSupportRestReminder = BindAccountDbHelper.getInstance().supportsRestReminder(accountId);
        if (parentAccountInfo == null) {
            Logger2.error("CommonPushClient", "generateStrategyContract -> parentInfo null.");
            return;
        }
        // The parent's user id keys the rule lookups for durations and the time list; the
        // app-limit lookup uses only the child id.
        String parentId = parentAccountInfo.getUserId();
        if (CommonUtils.getContractTimeFlag(AppContextHolder.getAppContext(), accountId)) {
            fillDurations(parentId, accountId, message);
        }
        if ((CommonUtils.getContractRestReminderFlag(AppContextHolder.getAppContext(), accountId) && isSupportRestReminder)) {
            fillRestReminder(parentId, accountId, message);
        }
        if (CommonUtils.getContractDeactivateTimeFlag(AppContextHolder.getAppContext(), accountId)) {
            fillTimeList(parentId, accountId, message);
        }
        if (CommonUtils.getContractAppLimitFlag(AppContextHolder.getAppContext(), accountId)) {
            fillAppLimits(accountId, message);
        }
    }

    /**
     * parentId and accountId are not used here. The info comes from RestReminderManager with no
     * account argument, and the whole message is then logged at info level.
     */
    private void fillRestReminder(String parentId, String accountId, ContractMessageInfo message) {
        message.setRestReminderInfo(RestReminderManager.getInstance().getRestReminderInfo());
        Logger2.info("CommonPushClient", "generateStrategyRestReminder: " + message);
    }

    /**
     * Pairs each deactivation rule with the single bed-time rule to make one StartEndTime entry.
     * The loop stops at the first null rule, or at once when there is no bed-time rule, so only
     * entries before that point are kept. The list is set on the message even when it is empty.
     * Example: rules [a, null, b] with a bed-time rule present give a list with one entry, built
     * from a.
     */
    private void fillTimeList(String parentId, String accountId, ContractMessageInfo message) {
        DeactivationTimeProviderHelper deactivationTimeProviderHelper = DeactivationTimeProviderHelper.getInstance();
        BedtimeProviderHelper bedtimeProviderHelper = BedtimeProviderHelper.getInstance();
        List<DeactivationTimeRule> rules = deactivationTimeProviderHelper.getRules(AppContextHolder.getAppContext(), parentId, accountId);
        BedTimeRule bedTimeRule = bedtimeProviderHelper.queryBedTimeRule(AppContextHolder.getAppContext(), parentId, accountId);
        // This check only guards the debug logging; the loop below makes its own null checks.
        if (rules != null && bedTimeRule != null) {
            Logger2.debug("CommonPushClient", "rules -> " + rules.toString());
            Logger2.debug("CommonPushClient", "bedTimeRule -> " + bedTimeRule.toString());
        }
        List<SleepTimesInfo.StartEndTime> sleepTimes = new ArrayList<>();
        for (DeactivationTimeRule deactivationTimeRule : rules) {
            if (deactivationTimeRule != null && bedTimeRule != null) {
                SleepTimesInfo.StartEndTime startEndTime = new SleepTimesInfo.StartEndTime(deactivationTimeRule, bedTimeRule);
                sleepTimes.add(startEndTime);
            } else {
                Logger2.debug("CommonPushClient", "get null rule or bedTimeRule");
                break;
            }
        }
        message.setTimeList(sleepTimes);
    }

    /**
     * Makes one Duration per stored daily rule for the parent and child pair, in the order
     * getRules returns them, and sets that list on the message. The ids are masked in the first
     * log line, but the full message is logged at the end.
     */
    private void fillDurations(String parentId, String accountId, ContractMessageInfo message) {
        DailyTimeRuleDbHelper dailyTimeRuleDbHelper = DailyTimeRuleDbHelper.getInstance();
        Logger2.debug("CommonPushClient", "generateStrategyTimeRule parentId:" + StringMasker.mask(parentId) + ",student:"
                + StringMasker.mask(accountId));
        List<DailyTimeRule> dailyTimeRules = dailyTimeRuleDbHelper.getRules(parentId, accountId);
        List<AvailableDurationsInfo.Duration> durations = new ArrayList<>();
        AvailableDurationsInfo.Duration duration;
        for (DailyTimeRule dailyTimeRule : dailyTimeRules) {
            duration = new AvailableDurationsInfo.Duration(dailyTimeRule);
            durations.add(duration);
        }

        message.setDurations(durations);
        Logger2.debug("CommonPushClient", "generateStrategyTimeRule -> " + message);
    }

    public static CommonPushClient getInstance() {
        return instance;
    }

    /**
     * Every outgoing message passes through here, so push code "0" is set whatever the command.
     * The same task is given as both arguments to submitTask, since it supplies both run, which
     * does the push, and onResult, which forwards the result.
     */
    private void sendPushMessage(PushMessageInfo pushMessageInfo, String traceId, IntPredicate callback) {
        pushMessageInfo.setPushCode("0");
        PushTask task = new PushTask(pushMessageInfo, traceId, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
    }

    /**
     * 发送公共策略推送命令
     *
     */
    public void sendContractPushMessage(String accountId) {
        // Returns before any rule is read or any push is built, so an empty id sends nothing.
        if (TextUtils.isEmpty(accountId)) {
            Logger2.error("CommonPushClient", "sendContractPushMessage -> null studentId.");
            return;
        }
        ContractMessageInfo contractMessage = new ContractMessageInfo();
        // The command and target are set before fillStrategyContract, so they are present even
        // when that method returns early.
        contractMessage.setCommand("1025");
        contractMessage.setToUserId(accountId);
        // 生成策略内容 contract
        fillStrategyContract(accountId, contractMessage);
        Logger2.debug("CommonPushClient", "sendContractPushMessage -> ContractMessageInfo info:" + contractMessage);
        // A new trace id for each send links this log line to the agent call that PushTask makes
        // with the same id.
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendContractPushMessage -> traceId:" + traceId);
        sendPushMessage(contractMessage, traceId, null);
    }

    /**
     * 发送拉取应用列表推送命令
     *
     */
    public void sendQueryAppListPushMessage(String srcStudentId) {
        // An empty id is logged at debug level here, where the other send methods log at error or
        // warn, and no push is sent.
        if (TextUtils.isEmpty(srcStudentId)) {
            Logger2.debug("CommonPushClient", "sendQueryAppListPushMessage -> studentId null.");
            return;
        }

        // Only the command and target are set, with no message body; the query methods below build
        // their messages the same way.
        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1015");
        pushMsgHelper.setToUserId(srcStudentId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendQueryAppListPushMessage -> pushMsgHelper traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * 拉取当前设备统计页面的数据在线或后台推送到设备
     *
     */
    public void sendQueryStatPushMessage(String queryUserId) {
        if (TextUtils.isEmpty(queryUserId)) {
            Logger2.error("CommonPushClient", "sendQueryStatPushMessage -> null studentId");
            return;
        }
        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1011");
        pushMsgHelper.setToUserId(queryUserId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendQueryStatPushMessage -> traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * 拉取当前设备状态在线或后台推送到设备
     *
     */
    public void sendQueryStatePushMessage(String targetAccountId) {
        if (TextUtils.isEmpty(targetAccountId)) {
            Logger2.error("CommonPushClient", "sendQueryStatePushMessage -> null account info");
            return;
        }
        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1020");
        pushMsgHelper.setToUserId(targetAccountId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendQueryStatePushMessage -> traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * 发送公共提醒推送命令
     *
     */
    public void sendRemindPushMessage() {
        // The target is the account selected when this is called, not a parameter, so the push
        // goes to whichever child is selected at that moment.
        String srcStudentId = AccountLoginClient.getInstance().getSelectedAccountId();
        if (TextUtils.isEmpty(srcStudentId)) {
            Logger2.error("CommonPushClient", "sendRemindPushMessage -> studentId null.");
            return;
        }
        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1023");
        pushMsgHelper.setToUserId(srcStudentId);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendRemindPushMessage -> traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * 发送通用策略（策略分段）推送命令
     *
     */
    public void sendStrategyToChild(String accountId, String strategyType) {
        // Both the account and the strategy type must be non-empty, or nothing is sent.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(strategyType)) {
            Logger2.error("CommonPushClient", "sendStrategyToChild get invalid params");
            return;
        }

        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1021");
        pushMsgHelper.setToUserId(accountId);
        // The strategy type is the only field this command sets beyond command and target.
        pushMsgHelper.setStrategyType(strategyType);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendStrategyToChild -> pushMsgHelper traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * 告知子女设备需要更新APP Icon
     *
     */
    public void sendUpdateIconPushMessage(String packageName) {
        // Uses the currently selected account, as sendRemindPushMessage does; packageName itself
        // is not checked.
        String srcStudentId = AccountLoginClient.getInstance().getSelectedAccountId();
        if (TextUtils.isEmpty(srcStudentId)) {
            Logger2.warn("CommonPushClient", "sendUpdateIconPushMessage  studentId isEmpty");
            return;
        }
        // This sets the same command code as sendQueryAppListPushMessage. It differs from that
        // call only by this JSON body, built from the package name and a fixed type string.
        AppIconUploadPussMessage message = new AppIconUploadPussMessage(packageName, "appIconUpload");
        String messageContent = GsonUtil.toJson(message);
        PushMessageInfo pushMsgHelper = new PushMessageInfo();
        pushMsgHelper.setCommand("1015");
        pushMsgHelper.setToUserId(srcStudentId);
        pushMsgHelper.setMessage(messageContent);
        String traceId = TraceIdGenerator.generate();
        Logger2.info("CommonPushClient", "sendNoticeChildUpdateIconPushMessage -> pushMsgHelper traceId:" + traceId);
        sendPushMessage(pushMsgHelper, traceId, null);
    }

    /**
     * A non-static inner class, so run can reach the outer pushAgent. It holds the message, the
     * trace id and an optional callback for one send.
     */
    private class PushTask extends BaseTask<Integer> {
        PushMessageInfo pushInfo;

        String traceId;

        IntPredicate callback;

        PushTask(PushMessageInfo pushInfo, String traceId, IntPredicate callback) {
            this.pushInfo = pushInfo;
            this.traceId = traceId;
            this.callback = callback;
        }

        @Override
        public void onResult(Integer result) {
            // With no callback the agent's result is dropped; the value returned by matches is not
            // used.
            if (callback != null) {
                callback.matches(result);
            }
        }

        @Override
        public Integer run() {
            // The integer returned by the agent is the task result that is later passed to
            // onResult.
            return pushAgent.sendCommonPush(pushInfo, traceId);
        }
    }

}
