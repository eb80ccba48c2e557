/*
 * Runs location lookups and member-location requests for a user off the caller's thread.
 * requestLocations and requestBind each wrap their arguments in a task, submit it to
 * ThreadPoolManager and return straight away. Each task's run calls the shared
 * LocationRequestAgent, passing the trace id it stored as its task name, and onResult turns the
 * reply into callback calls.
 */
package com.hihonor.parentcontrol.parent.client;

import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.LocationCallback;
import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.GetLocationResponsePdu;
import com.hihonor.parentcontrol.parent.agent.LocationRequestAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

import java.util.List;

/**
 * 位置请求
 *
 */
public class LocationRequestClient {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a client that is
     * only partly built.
     */
    private static volatile LocationRequestClient instance;

    private LocationRequestAgent locationAgent = null;

    public LocationRequestClient() {
        locationAgent = new LocationRequestAgent();
    }

    /**
     * 获取单例对象
     *
     */
    public static LocationRequestClient getInstance() {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two threads that raced past the first from each creating a client.
        if (instance == null) {
            synchronized (LocationRequestClient.class) {
                if (instance == null) {
                    instance = new LocationRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * Always returns true because the request is only queued; the real outcome reaches the caller
     * only through the callback.
     */
    public boolean requestLocations(String userId, String traceId, LocationCallback callback) {
        LocationTask task = new LocationTask(userId, traceId, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
        return true;
    }

    public boolean requestBind(String srcUserId, String traceId, IntPredicate callback) {
        BindTask task = new BindTask(srcUserId, traceId, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
        return true;
    }

    private class LocationTask extends BaseTask<GetLocationResponsePdu> {
        String userId;
        LocationCallback callback;

        LocationTask(String userId, String traceId, LocationCallback callback) {
            this.userId = userId;
            // The trace id is kept in BaseTask's taskName and passed to the agent as the request's
            // trace id in run.
            this.taskName = traceId;
            this.callback = callback;
        }

        @Override
        public void onResult(GetLocationResponsePdu result) {
            // With no callback the reply is dropped. A result code of 0 passes the locations to
            // onLocationsLoaded. Any other code goes to isLocationEnabled after
            // CommonUtils.intValueOrMin. A null reply is only logged, so the callback gets no call
            // at all. Example: code 5 leads to isLocationEnabled(5).
            if (callback == null) {
                Logger2.error("BindRequestClient", "RequestGetLocationTask -> null callback");
                return;
            }
            if (result != null) {
                if (0 == result.getResultCode()) {
                    List<LocationsInfo> locations = result.getLocations();
                    callback.onLocationsLoaded(locations);
                } else {
                    Logger2.warn("BindRequestClient", "RequestGetLocationTask -> failed: " + result.getResultCode());
                    callback.isLocationEnabled(CommonUtils.intValueOrMin(result.getResultCode()));
                }
            } else {
                Logger2.warn("BindRequestClient", "RequestGetLocationTask -> null result");
            }
        }

        @Override
        public GetLocationResponsePdu run() {
            return locationAgent.requestGetLocation(userId, taskName);
        }
    }

    private class BindTask extends BaseTask<Integer> {
        String studentId;

        IntPredicate callback;

        BindTask(String studentId, String traceId, IntPredicate callback) {
            this.studentId = studentId;
            this.taskName = traceId;
            this.callback = callback;
        }

        @Override
        public void onResult(Integer result) {
            // The Integer from run goes through CommonUtils.intValueOrMin before matches is
            // called; with no callback the result is dropped.
            if (callback != null) {
                callback.matches(CommonUtils.intValueOrMin(result));
            }
        }

        @Override
        public Integer run() {
            // Uses the agent's requestMembersLocation, not requestGetLocation as LocationTask
            // does.
            return locationAgent.requestMembersLocation(studentId, taskName);
        }
    }
}
