/*
 * Keeps per-user caches of strategy version strings and strategy load results in nested maps, and
 * runs strategy send and query requests on the shared thread pool. sendStrategy and queryStrategy
 * each wrap their arguments in a BaseTask and hand it to ThreadPoolManager. The task's run() calls
 * StrategyRequestAgent, and its onResult forwards the outcome to the caller's callback. The public
 * methods therefore return before any network work is done. Both caches are plain HashMaps shared
 * by every caller of the singleton, with no locking in the code shown.
 */
package com.hihonor.parentcontrol.parent.client;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyQueryRspPdu;
import com.hihonor.parentcontrol.parent.agent.StrategyRequestAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyRequestClient {
    /**
     * Read and written under double-checked locking in getInstance; volatile makes a fully
     * constructed instance visible to threads that skip the lock.
     */
    private static volatile StrategyRequestClient instance;

    private static final String TAG = "StatisticsRequestClient";

    private StrategyRequestAgent strategyAgent = null;

    /**
     * userId -> (strategyType -> version string), filled by saveVersionCache and read by
     * getVersionCache.
     */
    private Map<String, Map<String, String>> versionCache = new HashMap<>();

    /**
     * userId -> (loadType -> result code), filled by saveStrategyLoadCache and read by
     * getStrategyLoadCache.
     */
    private Map<String, Map<String, Integer>> strategyLoadCache = new HashMap<>();

    public StrategyRequestClient() {
        strategyAgent = new StrategyRequestAgent();
    }

    public static StrategyRequestClient getInstance() {
        if (instance == null) {
            synchronized (StatisticsRequestClient.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new StrategyRequestClient();
                }
            }
        }
        return instance;
    }

    public void removeVersionCache(String userId) {
        // Removing a user with no cached versions is a no-op; only versionCache is touched, and
        // strategyLoadCache keeps that user's entries.
        if ((versionCache != null) && versionCache.containsKey(userId)) {
            versionCache.remove(userId);
        }
    }

    /**
     * Returns -1 when the user or the load type is absent, so a caller cannot tell a missing entry
     * from a stored -1. Stored values are autoboxed ints, never null, so the unboxing cannot
     * throw.
     */
    public int getStrategyLoadCache(String userId, String loadType) {
        if ((strategyLoadCache != null) && strategyLoadCache.containsKey(userId)
            && strategyLoadCache.get(userId).containsKey(loadType)) {
            return strategyLoadCache.get(userId).get(loadType);
        }
        return -1;
    }

    /**
     * Returns "" rather than null for an unknown user or type. A null stored by saveVersionCache
     * also reads back as "".
     */
    public String getVersionCache(String userId, String strategyType) {
        String version = "";
        if ((versionCache != null) && versionCache.containsKey(userId)) {
            if (versionCache.get(userId).get(strategyType) != null) {
                version = versionCache.get(userId).get(strategyType);
            }
        }
        return version;
    }

    /**
     * Always returns true once the task is submitted; the request outcome arrives only through
     * iCallback. notifyChild selects generateStrategy, otherwise sendGenerateStrategy is used.
     */
    public boolean sendStrategy(String userId, StrategyPdu strategyPdu, IntPredicate iCallback, boolean notifyChild,
        String traceId) {
        SendStrategyTask sendStrategyTask = new SendStrategyTask(userId, strategyPdu, iCallback, notifyChild, traceId);
        ThreadPoolManager.getInstance().submitTask(sendStrategyTask, sendStrategyTask);
        return true;
    }

    /**
     * 异步查询用户的策略，结果通过回调返回
     */
    public boolean queryStrategy(String userId, String strategyType, String traceId,
        StrategyCallback iCallback) {
        // Like sendStrategy, returns true as soon as the task is submitted, whatever the query
        // later yields.
        QueryStrategyTask queryStrategyTask = new QueryStrategyTask(userId, strategyType, traceId, iCallback);
        ThreadPoolManager.getInstance().submitTask(queryStrategyTask, queryStrategyTask);
        return true;
    }

    public void saveStrategyLoadCache(String userId, String strategyType, int result) {
        // A null or empty key is ignored silently. An existing entry for the same user and type is
        // overwritten, so only the latest result is kept.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(strategyType)) {
            return;
        }
        if (strategyLoadCache == null) {
            strategyLoadCache = new HashMap<>();
        }
        if (!strategyLoadCache.containsKey(userId)) {
            strategyLoadCache.put(userId, new HashMap<>());
        }
        Logger2.debug(TAG, "saveStrategyLoadCache -> save cache, type:" + strategyType);
        strategyLoadCache.get(userId).put(strategyType, result);
    }

    public void saveVersionCache(String userId, String strategyType, String version) {
        // Only the two keys are validated; an empty or null version is stored as given.
        // getVersionCache turns a stored null into "".
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(strategyType) || TextUtils.isEmpty(strategyType)) {
            return;
        }
        if (versionCache == null) {
            versionCache = new HashMap<>();
        }
        if (!versionCache.containsKey(userId)) {
            versionCache.put(userId, new HashMap<>());
        }
        Logger2.debug(TAG, "saveVersionCache -> save cache, type:" + strategyType);
        versionCache.get(userId).put(strategyType, version);
    }

    private class SendStrategyTask extends BaseTask<Integer> {
        IntPredicate callback;

        StrategyPdu pdu;

        String strategyType;

        String userId;

        boolean notifyChild;

        SendStrategyTask(String userId, StrategyPdu strategyPdu, IntPredicate iCallback, Boolean notifyChild,
            String traceId) {
            callback = iCallback;
            // The strategy type is read from the PDU here, on the caller's thread inside
            // sendStrategy, so a null strategyPdu throws before any task is submitted.
            strategyType = strategyPdu.getStrategyType();
            this.userId = userId;
            pdu = strategyPdu;
            this.notifyChild = notifyChild;
            // The trace ID is held in the inherited taskName and forwarded to the agent call in
            // run().
            taskName = traceId;
        }

        @Override
        public Integer run() {
            if (notifyChild) {
                return strategyAgent.generateStrategy(strategyType, userId, pdu, taskName);
            } else {
                return strategyAgent.sendGenerateStrategy(strategyType, userId, pdu, taskName);
            }
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                // The boxed result goes through CommonUtils.intValueOrMin before reaching the int
                // callback, because unboxing a null Integer directly would throw.
                callback.matches(CommonUtils.intValueOrMin(result));
            }
        }
    }

    private class QueryStrategyTask extends BaseTask<StrategyQueryRspPdu> {
        StrategyCallback callback;

        String strategyType;

        String userId;

        QueryStrategyTask(String userId, String strategyType, String taskName, StrategyCallback callback) {
            this.userId = userId;
            this.strategyType = strategyType;
            this.taskName = taskName;
            this.callback = callback;
        }

        @Override
        public StrategyQueryRspPdu run() {
            return strategyAgent.queryStrategy(userId, strategyType, taskName);
        }

        @Override
        public void onResult(StrategyQueryRspPdu rspPdu) {
            // With no callback or an empty type, the result is only logged, and the caller is
            // never told the query finished.
            if ((callback == null) || TextUtils.isEmpty(strategyType)) {
                Logger2.error(TAG, "ReqStrategyTask mCallback or mStrategyType null");
                return;
            }
            if (rspPdu == null) {
                Logger2.error(TAG, "ReqStrategyTask result null");
                // A missing response is reported as code 3, the same code used below for an empty
                // strategy list.
                callback.onStrategyCount(3, userId);
                return;
            }
            // A non-zero server code is passed through unchanged; for example, resultCode 5 leads
            // to onStrategyCount(5, userId). Only code 0 with a non-empty list reaches
            // onStrategiesLoaded.
            if (rspPdu.getResultCode() != 0) {
                callback.onStrategyCount(rspPdu.getResultCode(), userId);
                return;
            }
            List<StrategyInfo> infoList = rspPdu.getStrategyInfoList();
            if ((infoList == null) || infoList.isEmpty()) {
                Logger2.error(TAG, "ReqStrategyTask empty strategy info list");
                callback.onStrategyCount(3, userId);
                return;
            }
            callback.onStrategiesLoaded(infoList, userId);
        }
    }
}
