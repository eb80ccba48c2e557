/*
 * Holds one app's usage figures (name, icon, package, elapsed time, launch count, last use,
 * priority, description) and makes them sortable and parcelable. Ordering, equality and hashing
 * all depend on timeElapsed alone. As a result, sorting puts the largest elapsed time first, and
 * two different apps with the same time count as equal. Only a subset goes through a Parcel: icon
 * and packageName are not written and come back null.
 */
package com.hihonor.parentcontrol.parent.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * AppUsageInfo
 *
 */
public class AppUsageInfo implements Comparable<AppUsageInfo>, Parcelable {
    private static final String TAG = "AppUsageInfo";

    private String appName = null;

    private Drawable icon = null;

    private String packageName = null;

    private long timeElapsed = 0;

    private int launchCount = 0;

    private long lastUsedTime;

    private int priority;

    private String description;

    @Override
    public int compareTo(AppUsageInfo appUsageInfo) {
        // A null argument makes this object sort before it.
        if (appUsageInfo == null) {
            Logger2.warn(TAG, "compareTo ->> get invalid appUsageInfo.");
            return -1;
        }
        if (equals(appUsageInfo)) {
            return 0;
        } else {
            // Descending order: if this has 10 and the other has 30, the result is 1, so this goes
            // after the other. Ties never reach here because equals returns 0 first.
            return getTimeElapsed() < appUsageInfo.getTimeElapsed() ? 1 : -1;
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * getAppName
     *
     * @return String
     */
    public String getAppName() {
        return appName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppUsageInfo) {
            // Only elapsed time is compared, so two apps that both used 60000 ms are equal.
            if (timeElapsed == ((AppUsageInfo) o).timeElapsed) {
                return true;
            }
        }
        return false;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the long, which still keeps equal timeElapsed values
        // giving equal hashes.
        return (int) timeElapsed;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * 设置应用名
     *
     * @param appName String
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 设置包名
     *
     * @param packageName String
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 设置时间
     *
     * @param timeElapsed long
     */
    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    @Override
    public String toString() {
        return "appName:" + appName + ", timeElapsed:" + timeElapsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel writes nothing and only logs a warning.
        if (parcel == null) {
            Logger2.warn(TAG, "writeToParcel ->> get invalid parcel.");
            return;
        }
        // The write order must match the read order in the Parcel constructor below; icon and
        // packageName are skipped.
        parcel.writeString(appName);
        parcel.writeLong(timeElapsed);
        parcel.writeLong(lastUsedTime);
        parcel.writeInt(launchCount);
        parcel.writeInt(priority);
        parcel.writeString(description);
    }

    public static final Creator<AppUsageInfo> CREATOR = new Creator<AppUsageInfo>() {
        @Override
        public AppUsageInfo createFromParcel(Parcel in) {
            return new AppUsageInfo(in);
        }

        @Override
        public AppUsageInfo[] newArray(int size) {
            return new AppUsageInfo[size];
        }
    };

    /**
     * With a null parcel all fields stay at their defaults.
     */
    protected AppUsageInfo(Parcel in) {
        if (in == null) {
            Logger2.warn(TAG, "AppUsageInfo ->> get invalid param.");
            return;
        }
        // Reads fields in exactly the order writeToParcel wrote them.
        appName = in.readString();
        timeElapsed = in.readLong();
        lastUsedTime = in.readLong();
        launchCount = in.readInt();
        priority = in.readInt();
        description = in.readString();
    }

    public AppUsageInfo() {

    }
}
