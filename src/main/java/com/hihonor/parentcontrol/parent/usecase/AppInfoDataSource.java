package com.hihonor.parentcontrol.parent.usecase;

import android.content.Context;

import com.hihonor.parentcontrol.parent.data.AppInfo;

import java.util.List;

/**
 * Base data source for getting app list.
 */
public interface AppInfoDataSource {
    /**
     * Callback receiving the loaded app list.
     */
    public static interface LoadCallback {
        /**
         * LocalAppInfoDataSource calls one of these at most once per request and never passes an
         * empty list here.
         */
        void onLoaded(List<AppInfo> appInfoList);

        void onFailed();

    }

    /**
     * get app data by type list
     *
     * @param typeList get app data type list
     * @param context  application context
     * @param callback app data list
     */
    void getAppInfoByTypeList(List<Integer> typeList, Context context, final LoadCallback callback);
}
