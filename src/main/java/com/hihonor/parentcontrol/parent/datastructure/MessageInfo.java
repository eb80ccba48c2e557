/*
 * Holds one message as exchanged in JSON: sender and receiver ids, an instance id, a message id, a
 * send time, the text and a command value. The Gson keys come from the private constants, which
 * differ from the column names in MessageInfoTable, for example toUserId here against dstUserId
 * there, and sendTime against updateTime.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;

/**
 * 消息实体类
 *
 */
@TableName(value = "message")
public class MessageInfo {
    /**
     * The JSON keys do not match the Java field names: toUserId fills userId, fromUserId fills
     * studentId and sendTime fills updateTime.
     */
    private static final String USER_ID_COLUMN_NAME = "toUserId";

    private static final String UPDATE_TIME_COLUMN_NAME = "sendTime";

    private static final String MESSAGE_ID_COLUMN_NAME = "messageId";

    private static final String MESSAGE_COLUMN_NAME = "message";

    private static final String INSTANCE_ID_COLUMN_NAME = "instanceId";

    private static final String STUDENT_ID_COLUMN_NAME = "fromUserId";

    @Expose
    @SerializedName(value = STUDENT_ID_COLUMN_NAME)
    private String studentId;

    @Expose
    @SerializedName (value = USER_ID_COLUMN_NAME)
    private String userId;

    @Expose
    @SerializedName(value = INSTANCE_ID_COLUMN_NAME)
    private int instanceId;

    @Expose
    @SerializedName(value = MESSAGE_ID_COLUMN_NAME)
    private int messageId;

    @Expose
    @SerializedName(value = UPDATE_TIME_COLUMN_NAME)
    private long updateTime;

    @Expose
    @SerializedName(value = MESSAGE_COLUMN_NAME)
    private String message;

    /**
     * 消息命令
     */
    private int messageCommand;

    public int getInstanceId() {
        return instanceId;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageCommand() {
        return messageCommand;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getStudentId() {
        return studentId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageCommand(int messageCommand) {
        this.messageCommand = messageCommand;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints every field, including the full message text and the ids, with no masking.
        return "MessageInfo{" + "userId='" + userId + '\'' + ", messageId=" + messageId + ", instanceId=" + instanceId
            + ", message='" + message + '\'' + ", updateTime=" + updateTime + ", studentId='" + studentId + '\''
            + ", messageCommand=" + messageCommand + '}';
    }
}
