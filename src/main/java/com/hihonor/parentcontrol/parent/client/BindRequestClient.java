package com.hihonor.parentcontrol.parent.client;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.callback.IntFilter;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StringTripleCallback;
import com.hihonor.parentcontrol.parent.callback.StudentListCallback;
import com.hihonor.parentcontrol.parent.callback.TripleArgFilter;
import com.hihonor.parentcontrol.parent.datastructure.pdu.ReposeUserIdInfoPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.ResposeBindStudentInfoPdu;
import com.hihonor.parentcontrol.parent.agent.BindRequestAgent;
import com.hihonor.parentcontrol.parent.task.BaseTask;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

/**
 * Each public method queues one task on the thread pool and returns true at once. The true only
 * means the task was submitted; the actual outcome arrives later through the listener.
 */
public class BindRequestClient {
    private static final String TAG = "BindRequestClient";

    private static volatile BindRequestClient instance = null;

    private BindRequestAgent agent = null;

    /**
     * The constructor is public, so instances other than the singleton can exist, each with its
     * own agent.
     */
    public BindRequestClient() {
        agent = new BindRequestAgent();
    }

    // singleton
    public static BindRequestClient getInstance() {
        if (instance == null) {
            synchronized (BindRequestClient.class) {
                if (instance == null) {
                    instance = new BindRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * request binding a student
     *
     * @param userId    user id
     * @param virtualDevId virtual device id of the student
     * @param transId   transaction id
     * @param listener  listener
     * @return true
     */
    public boolean bindStudent(String userId, String virtualDevId, String transId, final IntPredicate listener) {
        RenameTask renameTask = new RenameTask(userId, virtualDevId, transId, listener);
        ThreadPoolManager.getInstance().submitTask(renameTask, renameTask);

        return true;
    }

    /**
     * request the list of bound students
     *
     * @param traceId  transaction id
     * @param listener listener
     * @return true
     */
    public boolean requestStudentList(String traceId, StudentListCallback listener) {
        RequestStudentsTask task = new RequestStudentsTask(traceId, listener);
        ThreadPoolManager.getInstance().submitTask(task, task);

        return true;
    }

    /**
     * register the push token
     *
     * @param pushToken push token
     * @param transId   transaction id
     * @param listener  listener
     * @return true
     */
    public boolean registerToken(String pushToken, String transId, IntFilter listener) {
        ModifyRemarkTask remarkTask = new ModifyRemarkTask(pushToken, transId, listener);
        ThreadPoolManager.getInstance().submitTask(remarkTask, remarkTask);

        return true;
    }

    /**
     * request the student's user id info
     *
     * @param userId   user id
     * @param transId  transaction id
     * @param listener listener
     * @return true
     */
    public boolean requestUserId(String userId, String transId, StringTripleCallback listener) {
        RequestUserIdTask userIdTask = new RequestUserIdTask(userId, transId, listener);
        ThreadPoolManager.getInstance().submitTask(userIdTask, userIdTask);

        return true;
    }

    /**
     * unbind a student
     *
     * @param userId   user id
     * @param deviceId device id
     * @param transId  transaction id
     * @param listener listener
     * @return true
     */
    public boolean unbindStudent(String userId, String deviceId, String transId, TripleArgFilter listener) {
        UnbindStudentTask unbindStudentTask = new UnbindStudentTask(userId, deviceId, transId, listener);
        ThreadPoolManager.getInstance().submitTask(unbindStudentTask, unbindStudentTask);

        return true;
    }


    /**
     * 解绑child
     *
     * @param userId   user id
     * @param isAgree  1 to agree to the unbind request
     * @param transId  transaction id
     * @param listener listener
     * @return true
     */
    public boolean unbindDevice(String userId, int isAgree, String transId, IntPredicate listener) {
        UnbindDeviceTask unbindDeviceTask = new UnbindDeviceTask(userId, isAgree, transId, listener);
        ThreadPoolManager.getInstance().submitTask(unbindDeviceTask, unbindDeviceTask);

        return true;
    }

    /**
     * Sends the virtual device id through requestBindStudent. The transaction id travels in taskName.
     */
    private class RenameTask extends BaseTask<Integer> {
        String userId = null;

        String virtualDevId = null;

        IntPredicate callback = null;

        /**
         * 构造RenameTask
         *
         * @param userId   userId
         * @param virtualDevId virtual device id
         * @param transId  transaction Id
         * @param callback callback
         */
        RenameTask(String userId, String virtualDevId, String transId, IntPredicate callback) {
            this.callback = callback;
            this.userId = userId;
            taskName = transId;
            this.virtualDevId = virtualDevId;
        }

        @Override
        public Integer run() {
            return agent.requestBindStudent(userId, virtualDevId, taskName);
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                callback.matches(CommonUtils.intValueOrMin(result));
            }
        }
    }

    /**
     * On success delivers the student list; on any other outcome the callback gets an error code
     * instead.
     */
    private class RequestStudentsTask extends BaseTask<ResposeBindStudentInfoPdu> {
        private StudentListCallback callback = null;

        RequestStudentsTask(String traceId, StudentListCallback listener) {
            taskName = traceId;
            callback = listener;
        }

        @Override
        public ResposeBindStudentInfoPdu run() {
            Logger2.debug(TAG, "RequestMembersTask::run ->> begin.");
            return agent.requestMembers(taskName);
        }

        @Override
        public void onResult(ResposeBindStudentInfoPdu result) {
            if (callback == null) {
                return;
            }
            Logger2.debug(TAG, "RequestMembersTask::onJobDone ->> begin.");
            // A null response is reported as error 3. A non-zero server code is passed through
            // unchanged, and only code 0 delivers the list.
            if (result == null) {
                Logger2.error(TAG, "RequestMembersTask onJobDone -> result null.");
                callback.onError(3);
            } else if (result.getResultCode() == 0) {
                callback.onStudentsLoaded(result.getStudentInfoList());
            } else {
                callback.onError(result.getResultCode());
            }
        }
    }

    /**
     * 解绑学生设备任务
     */
    private class UnbindStudentTask extends BaseTask<Integer> {
        /**
         * deviceId is never sent to the server. It is only echoed back to the callback with userId
         * so the caller can match the result to a device.
         */
        String userId = null;
        String deviceId = null;
        TripleArgFilter callback = null;

        /**
         * 构造UnbindStudentTask
         *
         * @param userId       userId
         * @param deviceId virtualDevId
         * @param transId      transaction Id
         * @param callback     callback
         */
        UnbindStudentTask(String userId, String deviceId, String transId, TripleArgFilter callback) {
            this.userId = userId;
            this.deviceId = deviceId;
            taskName = transId;
            this.callback = callback;
        }

        @Override
        public Integer run() {
            // Only the user id and the transaction id reach the agent.
            return agent.requestStudentUnbind(userId, taskName);
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                // Code 0 means the binding was removed. The callback is invoked for every outcome,
                // not just success.
                if (result == 0) {
                    //删除绑定关系成功
                    Logger2.debug(TAG, "unBind");
                }

                callback.accepts(CommonUtils.intValueOrMin(result), userId, deviceId);
            }
        }
    }

    /**
     * 解绑学生设备任务
     */
    private class UnbindDeviceTask extends BaseTask<Integer> {
        /**
         * The agree flag is sent to the agent through requestUnbindAccount. The callback
         * receives only the result code.
         */
        String userId = null;
        int isAgree;
        IntPredicate callback = null;

        /**
         * 构造UnbindDeviceTask
         *
         * @param userId       userId
         * @param isAgree      1 to agree to the unbind request
         * @param transId      transaction Id
         * @param callback     callback
         */
        UnbindDeviceTask(String userId, int isAgree, String transId, IntPredicate callback) {
            this.userId = userId;
            this.isAgree = isAgree;
            taskName = transId;
            this.callback = callback;
        }

        @Override
        public Integer run() {
            return agent.requestUnbindAccount(userId, isAgree, taskName);
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                if (result == 0) {
                    //删除绑定关系成功
                    Logger2.debug(TAG, "UNBIND");
                }

                callback.matches(CommonUtils.intValueOrMin(result));
            }
        }
    }

    /**
     * registerToken queues this task, which calls the agent's registerToken with only the push token and
     * transaction id. No remark text is passed.
     */
    private class ModifyRemarkTask extends BaseTask<Integer> {
        String pushToken = null;

        IntFilter callback = null;

        /**
         * 构造ModifyRemarkTask
         *
         * @param pushToken pushToken
         * @param transId  transaction Id
         * @param callback callback
         */
        ModifyRemarkTask(String pushToken, String transId, IntFilter callback) {
            this.pushToken = pushToken;
            taskName = transId;
            this.callback = callback;
        }

        @Override
        public Integer run() {
            return agent.registerToken(pushToken, taskName);
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                // The result is passed as returned, without the intValueOrMin step the other
                // Integer tasks apply.
                callback.accepts(result);
            }
        }
    }


    /**
     * Resolves the user id, virtual device id and a display name for a student.
     */
    private class RequestUserIdTask extends BaseTask<ReposeUserIdInfoPdu> {
        String userId = null;

        StringTripleCallback callback = null;

        /**
         * 构造RequestUserIdTask
         *
         * @param userId       userId
         * @param transId      transaction Id
         * @param callback     callback
         */
        RequestUserIdTask(String userId, String transId, StringTripleCallback callback) {
            this.userId = userId;
            taskName = transId;
            this.callback = callback;
        }

        @Override
        public ReposeUserIdInfoPdu run() {
            return agent.requestStudentUsrId(userId, taskName);
        }

        @Override
        public void onResult(ReposeUserIdInfoPdu result) {
            if (callback != null) {
                // A null response maps to error 7 here, not the 3 used for the student list.
                if (result == null) {
                    Logger2.error(TAG, "ReqStudentUsrIdTask result null");
                    callback.onError(7);
                } else if (result.getResultCode() == 0) {
                    String nickName = result.getNickName();
                    // With no nickname, the user name is masked before being passed on as the
                    // display name.
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = StringMasker.mask(result.getUserName());
                    }
                    callback.onTriplet(result.getUserId(), result.getVirtualDevId(), nickName);
                } else {
                    callback.onError(result.getResultCode());
                }
            }
        }
    }
}
