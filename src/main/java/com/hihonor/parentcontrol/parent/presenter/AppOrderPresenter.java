/*
 * Keeps the display order of control items, split into a selected list that selectApp caps at
 * three and a list of the other items. loadApps fetches every item and setFilterOptions stores the
 * user type and the feature flags. loadOrder then filters allApps and fills both lists, either
 * from id strings saved per account or from a default pick. selectApp, deselectApp, moveApp and
 * setLists change the lists, and saveOrder writes them back to per-account preferences. Each
 * change redraws the view through UsageListView.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.FunctionItem;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.view.UsageListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 调整app显示顺序
 */
public class AppOrderPresenter extends BasePresenter implements ScanCallback {
    private UsageListView view;

    private Context context;

    public List<FunctionItem> selectedApps;

    /**
     * Can end up being the allApps list object itself, through excludeListed. After that, edits to
     * otherApps also change allApps.
     */
    public List<FunctionItem> otherApps;

    /**
     * Set by loadApps; loadOrder and selectInitialApps remove entries from it in place.
     */
    private List<FunctionItem> allApps;

    /**
     * A value of 0 drops the items with ids 7 and 8 in loadOrder and selects the first entries in
     * selectInitialApps; any other value selects three entries starting at the offset.
     */
    private int userType;

    private boolean supportGeo;

    private boolean supportRestReminder;

    public AppOrderPresenter(Context context, UsageListView view) {
        this.context = context;
        this.view = view;
        selectedApps = new ArrayList<>();
        otherApps = new ArrayList<>();
    }

    /**
     * User type 0 selects the first num entries of allApps. Any other user type selects the three
     * entries at indexes num to num+2. allApps must be long enough, or get() throws
     * IndexOutOfBoundsException. excludeListed edits allApps in place, so afterwards otherApps and
     * allApps are the same list object.
     */
    private void selectInitialApps(int num) {
        if (userType == 0) {
            for (int i = 0; i < num; i++) {
                selectedApps.add(allApps.get(i));
            }
        } else {
            for (int i = num; i < num + 3; i++) {
                selectedApps.add(allApps.get(i));
            }
        }
        otherApps = excludeListed(selectedApps, allApps);
    }

    /**
     * Ids are joined with no separator. For example, items with ids 1, 4 and 2 are saved as "142".
     * An empty list is saved as "0", which loadOrder treats as nothing saved for ALLSORDER.
     */
    private void saveAppOrder(String flag, List<FunctionItem> appLists) {
        String appOrdersId = "";
        if (appLists.isEmpty()) {
            appOrdersId = "0";
        } else {
            for (int i = 0; i < appLists.size(); i++) {
                appOrdersId += appLists.get(i).getId();
            }
        }
        // The value is keyed by the currently selected account id, so each account keeps its own
        // order.
        String userId = AccountLoginClient.getInstance().getSelectedAccountId();
        SharedPreferencesUtils.setStringValueForUser(context, userId, flag, appOrdersId);
    }

    public void selectApp(int appId) {
        // With three items already selected, a toast shows the limit formatted into the message.
        // The lists are left unchanged and the view is not redrawn.
        if (selectedApps.size() >= 3) {
            Toast.makeText(context, String.format(Locale.ENGLISH,
                context.getResources().getString(R.string.toast_maximum_quantity), 3),
                Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first item with a matching id moves. An id that is not in otherApps changes
        // nothing, but the view is still redrawn.
        for (int i = 0; i < otherApps.size(); i++) {
            FunctionItem appsData = otherApps.get(i);
            if (appsData.getId() == appId) {
                selectedApps.add(appsData);
                otherApps.remove(i);
                break;
            }
        }
        view.showMergedList(selectedApps, otherApps, false);
    }

    public void deselectApp(int appId) {
        // Mirror of selectApp with no limit; the removed item is appended to the end of otherApps.
        for (int i = 0; i < selectedApps.size(); i++) {
            FunctionItem appsData = selectedApps.get(i);
            if (appsData.getId() == appId) {
                selectedApps.remove(i);
                otherApps.add(appsData);
                break;
            }
        }
        view.showMergedList(selectedApps, otherApps, false);
    }

    /**
     * Reads allApps, userType and the support flags, so loadApps and setFilterOptions must run
     * first. The removals below edit allApps in place.
     */
    public void loadOrder() {
        String appsOrderId = SharedPreferencesUtils.getStringValueForUser(context,
            AccountLoginClient.getInstance().getSelectedAccountId(), "APPSORDER");
        String allOrderId = SharedPreferencesUtils.getStringValueForUser(context,
            AccountLoginClient.getInstance().getSelectedAccountId(), "ALLSORDER");
        // Starts at 3, becomes 2 when supportGeo is off, then drops by one when supportRestReminder
        // is off. So with both off it is 1, and with only supportRestReminder off it is 2.
        int initOrderId = 3;

        // Iterator.remove is used so that entries can be dropped during the walk without a
        // ConcurrentModificationException.
        if (userType == 0) {
            Iterator<FunctionItem> iter = allApps.iterator();
            while (iter.hasNext()) {
                FunctionItem item = iter.next();
                if (item.getId() == 7
                    || item.getId() == 8) {
                    iter.remove();
                }
            }
        }

        if (!supportGeo) {
            Iterator<FunctionItem> iter = allApps.iterator();
            while (iter.hasNext()) {
                FunctionItem item = iter.next();
                if (item.getId() == 3) {
                    iter.remove();
                }
            }
            initOrderId = 2;
        }
        if (!supportRestReminder) {
            Iterator<FunctionItem> iter = allApps.iterator();
            while (iter.hasNext()) {
                FunctionItem item = iter.next();
                if (item.getId() == 8) {
                    iter.remove();
                }
            }
            initOrderId--;
        }
        // A saved selection is restored by id and appended to whatever the lists already hold. The
        // other items come from the saved ALLSORDER string, unless that string is null, empty or
        // "0"; in that case they are allApps minus the selected items.
        if (appsOrderId != null && !appsOrderId.isEmpty()) {
            selectedApps.addAll(ControlItemUtils.getControlItemsInOrder(appsOrderId, context));
            if (allOrderId != null && !allOrderId.isEmpty() && !allOrderId.equals("0")) {
                otherApps.addAll(ControlItemUtils.getControlItemsInOrder(allOrderId, context));
            } else {
                otherApps = excludeListed(selectedApps, allApps);
            }
        } else {
            // Example: userType 0 with supportGeo off and supportRestReminder on gives 2, so the
            // first two remaining items are selected. Any other user type with both flags on takes
            // the items at indexes 3, 4 and 5.
            selectInitialApps(initOrderId);
        }
        view.showMergedList(selectedApps, otherApps, false);
    }

    public void loadApps() {
        allApps = ControlItemUtils.getControlItems(context);
        view.showRecords(allApps);
    }

    /**
     * The swap only happens when toPosition lies inside selectedApps; fromPosition is not checked.
     * The view is told about the move either way.
     */
    public void moveApp(int fromPosition, int toPosition) {
        if (toPosition < selectedApps.size()) {
            Collections.swap(selectedApps, fromPosition, toPosition);
        }
        view.showUsageList(fromPosition, toPosition, selectedApps);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    public void setFilterOptions(int userType, boolean supportGeo, boolean supportRestReminder) {
        this.userType = userType;
        this.supportGeo = supportGeo;
        this.supportRestReminder = supportRestReminder;
    }

    /**
     * Removes from apps, in place, every item that listedApps contains according to equals. It
     * returns the same list object it was given.
     */
    public List<FunctionItem> excludeListed(List<FunctionItem> listedApps, List<FunctionItem> apps) {
        Iterator<FunctionItem> appIter = apps.iterator();
        while (appIter.hasNext()) {
            FunctionItem app = appIter.next();
            if (listedApps.contains(app)) {
                appIter.remove();
            }
        }
        return apps;
    }

    /**
     * Copies the contents of the given lists into the held list objects, so the fields keep
     * pointing at the same lists.
     */
    public void setLists(List<FunctionItem> selectedApps, List<FunctionItem> otherApps) {
        this.selectedApps.clear();
        this.selectedApps.addAll(selectedApps);
        this.otherApps.clear();
        this.otherApps.addAll(otherApps);
    }

    /**
     * Both lists are saved before the redraw, and this is the only call that passes true to
     * showMergedList.
     */
    public void saveOrder() {
        saveAppOrder("APPSORDER", selectedApps);
        saveAppOrder("ALLSORDER", otherApps);
        view.showMergedList(selectedApps, otherApps, true);
    }
}
