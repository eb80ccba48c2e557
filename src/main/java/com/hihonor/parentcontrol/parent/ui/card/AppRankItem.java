package com.hihonor.parentcontrol.parent.ui.card;

import android.content.Context;

/**
 * App排行Item数据模型
 */
public class AppRankItem implements Comparable<AppRankItem> {
    /**
     * app显示名称
     */
    private String name;

    /**
     * packageName
     */
    private String packageName;

    private String appLabel;

    private String versionName;

    /**
     * status
     */
    private String status;

    /**
     * 第二行显示信息：时间或拦截次数
     */
    private String summary;
    /**
     * Stored as given, separately from summary.
     */
    private String timeText;

    /**
     * 排序标识
     */
    private int rank;

    /**
     * app图标Url
     */
    private String iconUri;

    /**
     * 构造函数
     *
     * @param name app显示名称
     * @param packageName 包名
     * @param status app状态
     * @param summary app摘要（第二行显示信息：时间或拦截次数）
     * @param rank 排序标识
     * @param iconUrl app图标Url
     */
    public AppRankItem(String name, String packageName, String versionName, String appLabel, String status,
        String summary, int rank, String iconUrl, String timeText, Context context) {
        // name and appLabel are stored independently, so getName and getAppLabel can return
        // different text.
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.appLabel = appLabel;
        this.status = status;
        this.summary = summary;
        this.rank = rank;
        this.iconUri = iconUrl;
        this.timeText = timeText;
    }

    /**
     * 比较
     *
     * @param appRankItem 比较项
     * @return 比较结果
     */
    @Override
    public int compareTo(AppRankItem appRankItem) {
        // Ordering uses rank only. A null argument gives 0. Otherwise items are ordered by
        // ascending rank.
        if (appRankItem == null) {
            return 0;
        }

        return Integer.compare(getRank(), appRankItem.getRank());
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取名称
     *
     * @return app显示名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取显示信息
     *
     * @return 显示信息
     */
    public String getSummary() {
        return summary;
    }

    /**
     * 获取app状态
     *
     * @return app当前状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * 获取排序标识
     *
     * @return 排序标识
     */
    public int getRank() {
        return rank;
    }

    /**
     * 获取appLogo图标Url
     *
     * @return app图标url
     */
    public String getIconUri() {
        return iconUri;
    }

    /**
     * 设置排序标识
     *
     * @param rank 排序标识
     */
    public void setRank(int rank) {
        // Changing rank changes how this item compares to others.
        this.rank = rank;
    }

    /**
     * 设置appLogo图标Url
     *
     * @param iconUri appLogo图标url
     */
    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }


    public String getVersionName() {
        return versionName;
    }

    public String getTimeText() {
        return timeText;
    }
}
