/*
 * Fetches a child's messages in the background. queryMessages submits a QueryMessageTask to
 * ThreadPoolManager. The task's run asks MessageDispatchAgent for the child's messages, passing
 * localMessageId, and its onResult turns the reply into either onMessagesLoaded or onError. The
 * client is a lazily created singleton whose single agent is handed to each task.
 */
package com.hihonor.parentcontrol.parent.client;

import com.hihonor.parentcontrol.parent.callback.MessageListCallback;
import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.QueryMessageRspPdu;
import com.hihonor.parentcontrol.parent.agent.MessageDispatchAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * 请求查询子女的消息
 *
 */
public class QueryMessageClient {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built client.
     */
    private static volatile QueryMessageClient instance;

    private final MessageDispatchAgent messageAgent;

    private QueryMessageClient() {
        messageAgent = new MessageDispatchAgent();
    }

    public static QueryMessageClient getInstance() {
        if (instance == null) {
            synchronized (QueryMessageClient.class) {
                if (instance == null) {
                    instance = new QueryMessageClient();
                }
            }
        }
        return instance;
    }

    public void queryMessages(String srcStudentId, int localMessageId, MessageListCallback callback) {
        QueryMessageTask task = new QueryMessageTask(srcStudentId, localMessageId, messageAgent, callback);
        ThreadPoolManager.getInstance().submitTask(task, task);
    }

    /**
     * A static nested class, so the agent is passed in explicitly instead of being read from the
     * outer instance.
     */
    private static class QueryMessageTask extends BaseTask<QueryMessageRspPdu> {
        private final String srcStudentId;

        private final int localMessageId;

        private final MessageDispatchAgent messageAgent;

        private final MessageListCallback callback;

        public QueryMessageTask(String srcStudentId, int localMessageId,
                MessageDispatchAgent messageAgent, MessageListCallback callback) {
            this.srcStudentId = srcStudentId;
            this.localMessageId = localMessageId;
            this.messageAgent = messageAgent;
            this.callback = callback;
        }

        @Override
        public void onResult(QueryMessageRspPdu result) {
            // When a callback is present, each reply leads to exactly one call. A null reply, or
            // an empty or null list, gives onError(3). A non-zero result code gives onError with
            // that code. Otherwise onMessagesLoaded is called. Example: code 0 with an empty list
            // gives onError(3), the same call as a null reply, so the caller cannot tell the two
            // apart.
            if (callback == null) {
                Logger2.error("QueryMessageClient", "QueryMessageTask mCallback is null");
                return;
            }

            if (result == null) {
                Logger2.error("QueryMessageClient", "QueryMessageTask result null");
                callback.onError(3);
                return;
            }

            if (result.getResultCode() != 0) {
                Logger2.error("QueryMessageClient", "QueryMessageTask error:" + result.getResultCode());
                callback.onError(result.getResultCode());
                return;
            }

            List<MessageInfo> data = result.getMessageInfoList();
            if (data == null || data.isEmpty()) {
                Logger2.error("QueryMessageClient", "QueryMessageTask empty msg List");
                callback.onError(3);
            } else {
                callback.onMessagesLoaded(data);
            }
        }

        @Override
        public QueryMessageRspPdu run() {
            // Runs on a pool thread, with srcStudentId and localMessageId passed unchanged; its
            // return value becomes the argument of onResult.
            return messageAgent.getStudentMessage(srcStudentId, localMessageId);
        }
    }
}
