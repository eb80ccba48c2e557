/*
 * Holds one parent-side notification record: the user it concerns (name, nick name, id), the
 * parent's agree or disagree answer, the content, a notify id and how many times it has been
 * shown. A bean is built either by copying another bean or from name, id and count alone; every
 * other field is then filled through setters. The int constants give the meaning of the agree flag
 * (AGREE, DISAGREE) and the count (INVALID_TIMES, INIT_MIND_TIMES, MAX_MIND_TIMES). The EXTRA_
 * string constants are key names defined next to the bean. toString masks the identity fields
 * before printing them.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * Notification data transference object
 */
public class NotificationDataBean {
    /**
     * The parent agrees
     */
    public static final int AGREE = 1;

    /**
     * The parent disagrees
     */
    public static final int DISAGREE = 2;

    /**
     * The notify times extra
     */
    public static final String EXTRA_TIMES = "extra_times";

    /**
     * The notify id extra
     */
    public static final String EXTRA_NOTIFY_ID = "extra_notify_id";

    /**
     * The original notify content extra
     */
    public static final String EXTRA_NOTIFY_ORIG_CONTENT = "extra_notify_orig_content";

    /**
     * The invalid notify times
     */
    public static final int INVALID_TIMES = 0;

    /**
     * The initiate the mind times
     */
    public static final int INIT_MIND_TIMES = 1;

    /**
     * The maximum the mind times
     */
    public static final int MAX_MIND_TIMES = 2;

    /**
     * The user name
     */
    private String mUsrName;

    /**
     * The user nick name
     */
    private String mNickName;

    /**
     * The user id
     */
    private String mUsrID;

    /**
     * The agree flag (1, agree; 2, disagree)
     */
    private int mIsAgree;

    /**
     * The notify content
     */
    private String mNotifyContent;

    /**
     * The notify times
     */
    private int mNotifyTimes;

    /**
     * The notify id
     */
    private int mNotifyID;

    /**
     * Copy constructor. A null source is tolerated and gives a bean with null strings and 0 ints,
     * so its agree flag is neither AGREE nor DISAGREE and its count equals INVALID_TIMES.
     */
    public NotificationDataBean(NotificationDataBean serialData) {
        super();
        if (serialData != null) {
            init(serialData);
        }
    }

    /**
     * Sets only name, id and count. Nick name and content stay null, and notify id and agree flag
     * stay 0 until their setters run. Passing notifyTimes 1 starts the bean at INIT_MIND_TIMES.
     */
    public NotificationDataBean(String userName, String userId, int notifyTimes) {
        this.mUsrName = userName;
        this.mUsrID = userId;
        this.mNotifyTimes = notifyTimes;
    }

    /**
     * Reads all seven fields of the source through its getters. Strings are immutable, so the copy
     * and the source can afterwards be changed through setters without affecting each other.
     */
    private void init(NotificationDataBean bean) {
        this.mUsrName = bean.getUsrName();
        this.mUsrID = bean.getUsrID();
        this.mNotifyTimes = bean.getNotifyTimes();
        this.mNickName = bean.getNickName();
        this.mNotifyContent = bean.getNotifyContent();
        this.mNotifyID = bean.getNotifyID();
        this.mIsAgree = bean.getIsAgreeFlag();
    }

    /**
     * Returns 0 until set. Only AGREE (1) and DISAGREE (2) are given a meaning by the constants
     * above.
     */
    public int getIsAgreeFlag() {
        return mIsAgree;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public int getNotifyID() {
        return mNotifyID;
    }

    public int getNotifyTimes() {
        return mNotifyTimes;
    }

    public String getUsrID() {
        return mUsrID;
    }

    public String getUsrName() {
        return mUsrName;
    }

    public void setIsAgreeFlag(int isAgreeFlag) {
        this.mIsAgree = isAgreeFlag;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setNotifyContent(String notifyContent) {
        this.mNotifyContent = notifyContent;
    }

    public void setNotifyID(int notifyID) {
        this.mNotifyID = notifyID;
    }

    public void setNotifyTimes(int notifyTimes) {
        this.mNotifyTimes = notifyTimes;
    }

    public void setUsrID(String usrID) {
        this.mUsrID = usrID;
    }

    public void setUsrName(String usrName) {
        this.mUsrName = usrName;
    }

    @Override
    public String toString() {
        // The user name goes through maskName, while the nick name and user id go through maskId.
        // Content, count and notify id are printed as they are, and the agree flag is not
        // included.
        return "UsrName: " + StringMasker.maskName(mUsrName) + ", NickName: " + StringMasker.maskId(mNickName)
                + ", UsrID: " + StringMasker.maskId(mUsrID) + ", NotifyContent: " + mNotifyContent + ", NotifyTimes: "
                + mNotifyTimes + ", NotifyID: " + mNotifyID;
    }
}
