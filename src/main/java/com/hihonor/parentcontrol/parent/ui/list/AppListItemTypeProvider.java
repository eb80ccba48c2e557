package com.hihonor.parentcontrol.parent.ui.list;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.AppInfo;
import com.hihonor.parentcontrol.parent.data.GroupInfo;

/**
 * AppList multi item type support.
 * @see MultiItemTypeSupport
 */
public class AppListItemTypeProvider implements MultiItemTypeSupport<Object> {
    /**
     * getLayoutId.
     * @param itemType itemType.
     * @return itemLayout.
     */
    @Override
    public int getLayoutId(int itemType) {
        // All types share one layout; binding decides which of its views are shown.
        return R.layout.item_app_list_type;
    }

    /**
     * getItemType.
     * @param position position.
     * @param item item need judge type.
     * @return item's id.
     */
    @Override
    public int getItemType(int position, Object item) {
        // Apps of any type other than 1 are shown as whitelisted. A time-limited type 1 app with a
        // negative priority, and any unknown object, fall to 103.
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            if (appInfo.getType() != 1) { /* 1: set time app */
                return 100; /* shown as whitelist */
            } else {
                if (appInfo.isTimeLimited() && appInfo.getPriority() > 0) {
                    return 102; /* shown with its limit time */
                } else if (appInfo.isTimeLimited() && appInfo.getPriority() == 0) {
                    return 101; /* shown as forbidden */
                } else {
                    return 103;
                }
            }
        }
        if (item instanceof GroupInfo) {
            return 104;
        }
        return 103;
    }
}
