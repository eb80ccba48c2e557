package com.hihonor.parentcontrol.parent.datastructure;

/**
 * MessageInfo对应数据库表的定义和每个字段含义的解释
 *
 */
public class MessageInfoTable {
    /**
     * 消息表表名
     */
    public static final String TABLE_NAME = "message";

    /**
     * 消息表主键id
     */
    public static final String MESSAGE_ID_COLUMN_NAME = "id";

    /**
     * 消息表的接收者id
     */
    public static final String USER_ID_COLUMN_NAME = "dstUserId";

    /**
     * 消息表的更新时间字段名
     */
    public static final String UPDATE_TIME_COLUMN_NAME = "updateTime";

    /**
     * 消息表的内容字段名
     */
    public static final String MESSAGE_COLUMN_NAME = "message";

    /**
     * 消息表的发送者字段名
     */
    public static final String STUDENT_ID_COLUMN_NAME = "userId";

    /**
     * 消息表的instance字段名
     */
    public static final String INSTANCE_ID_COLUMN_NAME = "instanceId";

    /**
     * 消息表的命令字段名
     */
    public static final String MESSAGE_COMMAND_COLUMN_NAME = "messageCommand";

    /**
     * 创建表的sql语句
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + MESSAGE_ID_COLUMN_NAME + " INTEGER PRIMARY KEY,"
        + USER_ID_COLUMN_NAME + " TEXT,"
        + MESSAGE_COMMAND_COLUMN_NAME + " INTEGER,"
        + INSTANCE_ID_COLUMN_NAME + " INTEGER,"
        + MESSAGE_COLUMN_NAME + " TEXT,"
        + UPDATE_TIME_COLUMN_NAME + " INTEGER,"
        + STUDENT_ID_COLUMN_NAME + " TEXT "
        + ")";
}
