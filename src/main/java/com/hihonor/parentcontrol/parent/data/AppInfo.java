/*
 * Describes one app for list display and gives apps a sort order. compareTo first settles null
 * entries or null sort names, then places each side in one of four groups by type, timeLimited and
 * priority; a helper chosen by this item's group ranks the other item and returns -2 when the
 * other fits no group, which sends compareTo on to a plain collator comparison of sortName. equals
 * and hashCode fall back to Object, so two AppInfo objects are equal only when they are the same
 * instance.
 */
package com.hihonor.parentcontrol.parent.data;

import android.graphics.drawable.Drawable;

import java.text.Collator;

/**
 * AppInfo
 *
 */
public class AppInfo implements Comparable<AppInfo> {
    private Drawable icon;

    private CharSequence title;

    private String packageName;

    private CharSequence sortName;

    private int type;

    private int categoryId;

    private boolean timeLimited;

    /**
     * No code path sets this yet, so no app is listed as an in-app purchase app.
     */
    private boolean inAppPurchase;

    /**
     * Defaults to 30; SimpleAppInfo(AppInfo) copies it into its restricted-minutes field, and
     * compareTo ranks time-limited type 1 apps by it, with 0 forming a group of its own.
     */
    private int priority = 30;

    /**
     * One Collator shared by all instances, taken from Collator.getInstance(), so name order
     * follows the default locale when the class loads.
     */
    private static Collator collator = Collator.getInstance();

    /**
     * Used only by compareTo when the other item or either sort name is null: a null other counts
     * as equal, two null names are equal, and an item with a null sortName sorts after one that
     * has a name.
     */
    private int compareNullEntries(AppInfo that) {
        if (that == null) {
            return 0;
        }
        if (that.getSortName() == null && sortName == null) {
            return 0;
        }
        if (that.getSortName() == null) {
            return -1;
        } else if (sortName == null) {
            return 1;
        }
        return -1;
    }

    /**
     * comparison rules
     * 1.type==1 time.min > 0 sort by time.min
     * 2.type==0 sort by name
     * 3.type==1 time.min == 0 sort by title
     * 4.type==1 sort by title
     *
     * @param that other app info
     * @return integer
     */
    @Override
    public int compareTo(AppInfo that) {
        // Null cases are settled first, since the group checks and the collator read fields of
        // both sides.
        if (that == null || that.getSortName() == null || sortName == null) {
            return compareNullEntries(that);
        }
        // Group order, first to last: time-limited type 1 with priority above 0, type 0,
        // time-limited type 1 with priority 0, type 1 without a limit. Example: type 0 against
        // unlimited type 1 goes through compareFromTypeZero and returns -1.
        if (isTypeOneWithCategory(this)) {
            int result = compareWithPriority(that);
            if (result != -2) {return result;}
        }
        if (isTypeZero(this)) {
            int result = compareFromTypeZero(that);
            if (result != -2) {return result;}
        }
        if (isTypeOneNoCategory(this)) {
            int result = compareFromRestricted(that);
            if (result != -2) {return result;}
        }
        if (isTypeOneNoLimit(this)) {
            int result = compareFromTypeOne(that);
            if (result != -2) {return result;}
        }
        // Reached when either side has a type other than 0 or 1, or is time-limited type 1 with a
        // negative priority; such pairs are ordered by sortName alone.
        return collator.compare(sortName, that.sortName);
    }

    private int compareFromTypeZero(AppInfo that) {
        if (isTypeOneWithCategory(that)) {
            return 1;
        }
        if (isTypeZero(that)) {
            return collator.compare(sortName, that.sortName);
        }
        if (isTypeOneNoCategory(that)) {
            return -1;
        }
        if (isTypeOneNoLimit(that)) {
            return -1;
        }
        return -2;
    }

    private int compareFromTypeOne(AppInfo that) {
        if (isTypeOneWithCategory(that)) {
            return 1;
        }
        if (isTypeZero(that)) {
            return 1;
        }
        if (isTypeOneNoCategory(that)) {
            return 1;
        }
        if (isTypeOneNoLimit(that)) {
            return collator.compare(sortName, that.sortName);
        }
        return -2;
    }

    /**
     * A time-limited type 1 app with priority 0 follows the priority group and type 0 apps,
     * precedes unlimited type 1 apps, and is name-ordered within its own group.
     */
    private int compareFromRestricted(AppInfo that) {
        if (isTypeOneWithCategory(that)) {
            return 1;
        }
        if (isTypeZero(that)) {
            return 1;
        }
        if (isTypeOneNoCategory(that)) {
            return collator.compare(sortName, that.sortName);
        }
        if (isTypeOneNoLimit(that)) {
            return -1;
        }
        return -2;
    }

    /**
     * Lower priority sorts first; equal priorities fall back to sortName. Example: priorities 20
     * and 45 return -1, so the 20 comes first.
     */
    private int compareWithPriority(AppInfo that) {
        if (isTypeOneWithCategory(that)) {
            if (priority == that.priority) {
                return collator.compare(sortName, that.sortName);
            } else if (priority > that.priority) {
                return 1;
            } else {
                return -1;
            }
        }
        if (isTypeZero(that)) {
            return -1;
        }
        if (isTypeOneNoCategory(that)) {
            return -1;
        }
        if (isTypeOneNoLimit(that)) {
            return -1;
        }
        return -2;
    }

    private boolean isTypeZero(AppInfo that) {
        return that.getType() == 0;
    }

    private boolean isTypeOneNoLimit(AppInfo that) {
        return that.getType() == 1 && !that.isTimeLimited();
    }

    private boolean isTypeOneNoCategory(AppInfo that) {
        return that.getType() == 1 && that.isTimeLimited() && that.getPriority() == 0;
    }

    private boolean isTypeOneWithCategory(AppInfo that) {
        return that.getType() == 1 && that.isTimeLimited() && that.getPriority() > 0;
    }

    @Override
    public boolean equals(Object that) {
        return super.equals(that);
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getSortName() {
        return sortName;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSortName(CharSequence sortName) {
        this.sortName = sortName;
    }

    @Override
    public String toString() {
        return "AppInfo" + " title = " + title + ", packageName = " + packageName + ", "
                + "type = " + type + ", category id = " + categoryId;
    }

    public void setTimeLimited(boolean timeLimited) {
        this.timeLimited = timeLimited;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppName() {
        return title == null ? null : title.toString();
    }

    public boolean isInAppPurchase() {
        return inAppPurchase;
    }

    public AppInfo() {

    }

    /**
     * A null or empty title is replaced by the package name; sortName stays null, so compareTo
     * treats the item by its null rules until setSortName is called.
     */
    public AppInfo(String packageName, String title, int type) {
        this.packageName = packageName;
        if (title == null || title.length() == 0) {
            this.title = packageName;
        } else {
            this.title = title;
        }

        this.type = type;
    }
}
