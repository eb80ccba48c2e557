package com.hihonor.parentcontrol.parent.datastructure;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * App time limit policy info class
 */
public class AppLimitInfo extends BaseStrategyInfo {
    private static final String TAG = "AppLimitInfo";

    @Expose
    @SerializedName("appTimeList")
    private List<AppTimeJson> mAppTimeList;

    @Expose
    @SerializedName("groupList")
    private List<Group> mGroupList;

    public List<AppTimeJson> getAppTimeList() {
        return mAppTimeList;
    }

    public List<Group> getGroupList() {
        return mGroupList;
    }

    /**
     * Only a list that is present but empty counts as invalid. A null list passes, and single
     * entries are not checked here; their own isInvalid methods do that. When both lists are
     * empty, the group list is reported first.
     */
    public boolean isInvalid() {
        // The null check must come first so isEmpty is never called on a null list.
        if (mGroupList != null && mGroupList.isEmpty()) {
            Logger2.error(TAG, "isInvalid -> group list is empty");
            return true;
        }
        if (mAppTimeList != null && mAppTimeList.isEmpty()) {
            Logger2.error(TAG, "isInvalid -> appTime list is empty");
            return true;
        }
        return false;
    }

    public void setAppTimeList(List<AppTimeJson> appTimeList) {
        mAppTimeList = appTimeList;
    }

    public void setGroupList(List<Group> groups) {
        mGroupList = groups;
    }

    /**
     * Group restriction grouping strategy
     */
    public static class Group {
        /**
         * Group id
         */
        @Expose
        @SerializedName("groupId")
        private int mGroupId;

        /**
         * Group name
         */
        @Expose
        @SerializedName("groupName")
        private String mGroupName;

        /**
         * Group total usage
         */
        @Expose
        @SerializedName("limitTime")
        private int mLimitTime;

        /**
         * groupType
         */
        @Expose
        @SerializedName("groupType")
        private int mGroupType;

        /**
         * app list need control
         */
        @Expose
        @SerializedName("appList")
        private List<String> mAppList;

        public List<String> getAppList() {
            return mAppList;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public int getGroupType() {
            return mGroupType;
        }

        public int getLimitTime() {
            return mLimitTime;
        }

        /**
         * Determine whether the group restriction strategy data is correct
         * <p>
         * It includes the following items: group name is empty, app list is empty,
         * and negative time limit
         *
         * @return true, invalid; false, valid
         */
        public boolean isInvalid() {
            // A null group name is invalid too, because TextUtils.isEmpty treats null as empty. A
            // limit of 0 is valid; only negative limits are rejected. The null check must stay
            // before isEmpty so the short-circuit keeps it from throwing.
            return ((TextUtils.isEmpty(mGroupName)) || (mAppList == null)
                    || (mAppList.isEmpty()) || (mLimitTime < 0));
        }

        public void setAppList(List<String> appList) {
            mAppList = appList;
        }

        public void setGroupId(int groupId) {
            mGroupId = groupId;
        }

        public void setGroupName(String groupName) {
            mGroupName = groupName;
        }

        public void setGroupType(int groupType) {
            mGroupType = groupType;
        }

        public void setLimitTime(int limitTime) {
            mLimitTime = limitTime;
        }
    }

    /**
     * app time limit entity
     */
    public static class AppTimeJson {
        /**
         * app package name
         */
        @Expose
        @SerializedName("packageName")
        private String mPackageName;

        /**
         * app total usage
         */
        @Expose
        @SerializedName("limitTime")
        private int mLimitTime;

        /**
         * type
         */
        @Expose
        @SerializedName("type")
        private int mType;

        public int getLimitTime() {
            return mLimitTime;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getType() {
            return mType;
        }

        /**
         * Determine whether the data of the app time limit policy is correct
         * <p>
         * It includes the following items: package name is empty, and negative
         * time limit
         *
         * @return true, invalid; false, valid
         */
        public boolean isInvalid() {
            // A null or empty package name or a negative limit is invalid. A limit of exactly 0
            // passes.
            return ((TextUtils.isEmpty(mPackageName)) || (mLimitTime < 0));
        }

        public void setLimitTime(int limitTime) {
            mLimitTime = limitTime;
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        public void setType(int type) {
            mType = type;
        }
    }
}
