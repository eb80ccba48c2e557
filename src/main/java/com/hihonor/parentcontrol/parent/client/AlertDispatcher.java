/*
 * Sends alert rules to a student's device without blocking the caller. sendAlertRules wraps the
 * rule list as JSON in a DispatchedMessage with command 1000, and dispatch builds an AlertTask and
 * submits it to the shared thread pool. The task's run() forwards the message through the one
 * MessageDispatchAgent owned by this singleton. onResult() then hands the returned code to the
 * caller's callback, if one was given.
 */
package com.hihonor.parentcontrol.parent.client;

import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.datastructure.DispatchedMessage;
import com.hihonor.parentcontrol.parent.agent.MessageDispatchAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.json.GsonUtil;

import java.util.List;

public class AlertDispatcher {
    private static AlertDispatcher instance;
    private final MessageDispatchAgent requestAgent = new MessageDispatchAgent();

    private AlertDispatcher() {
    }

    /**
     * Serialises data to a JSON string and stores it with the command number; for a list of two
     * rules, data becomes a two-element JSON array.
     */
    private <T> DispatchedMessage buildMessage(int command, T data) {
        DispatchedMessage msg = new DispatchedMessage();
        msg.setCommand(command);
        msg.setData(GsonUtil.toJson(data));
        return msg;
    }

    // singleton
    public static AlertDispatcher getInstance() {
        // Double-checked locking: the unlocked check skips synchronisation once the instance
        // exists, and the second check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (AlertDispatcher.class) {
                if (instance == null) {
                    instance = new AlertDispatcher();
                }
            }
        }
        return instance;
    }

    private void dispatch(String userId, String traceId, DispatchedMessage message, IntPredicate callback) {
        AlertTask.AlertTaskBuilder builder = new AlertTask.AlertTaskBuilder();
        builder.setUserId(userId);
        builder.setTraceId(traceId);
        builder.setMessage(message);
        builder.setCallback(callback);
        builder.setRequestAgent(requestAgent);

        AlertTask task = builder.build();

        // The same task object fills both arguments, since AlertTask supplies both run() and
        // onResult().
        ThreadPoolManager.getInstance().submitTask(task, task);
    }

    public void sendAlertRules(String userId, String traceId, List<AlertRule> rules, IntPredicate callback) {
        DispatchedMessage msg = buildMessage(1000, rules);
        dispatch(userId, traceId, msg, callback);
    }

    /**
     * Fields are set only through AlertTaskBuilder; taskName, inherited from BaseTask, carries the
     * trace id into run().
     */
    static class AlertTask extends BaseTask<Integer> {
        private String userId;
        private DispatchedMessage message;
        private IntPredicate callback;
        private MessageDispatchAgent requestAgent;

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                callback.matches(result);
            }
        }

        @Override
        public Integer run() {
            return requestAgent.sendDataToStudent(userId, taskName, message);
        }

        static class AlertTaskBuilder {
            /**
             * Each builder creates one task, and build() returns that same object, so a builder
             * must not be reused for a second task.
             */
            private final AlertTask task = new AlertTask();

            AlertTask build() {
                return task;
            }

            AlertTaskBuilder setCallback(IntPredicate callback) {
                task.callback = callback;
                return this;
            }

            AlertTaskBuilder setMessage(DispatchedMessage message) {
                task.message = message;
                return this;
            }

            AlertTaskBuilder setRequestAgent(MessageDispatchAgent requestAgent) {
                task.requestAgent = requestAgent;
                return this;
            }

            AlertTaskBuilder setUserId(String userId) {
                task.userId = userId;
                return this;
            }

            AlertTaskBuilder setTraceId(String traceId) {
                task.taskName = traceId;
                return this;
            }
        }
    }
}
