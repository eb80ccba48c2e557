/*
 * Builds the list of parent control entries, orders it from a digit string, and opens the screen
 * for a chosen entry. getControlItems creates the eight FunctionItems with their icons and titles,
 * getControlItemsInOrder picks entries from that list by id, and openControlItem maps an item id
 * to its activity. For rule time, app limit, away time and rest remind, it first asks
 * ContractUtils.isNeedShowContractCard and opens the welcome page instead when the card is needed.
 * getDayTypeLabel picks a label from the selected child's rule version.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.content.Intent;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.FunctionItem;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.ui.activity.AppListActivity;
import com.hihonor.parentcontrol.parent.ui.activity.ContentBrowserLimitActivity;
import com.hihonor.parentcontrol.parent.ui.activity.DeactivationTimeActivity;
import com.hihonor.parentcontrol.parent.ui.activity.GeofenceActivity;
import com.hihonor.parentcontrol.parent.ui.activity.NoResponseRemindActivity;
import com.hihonor.parentcontrol.parent.ui.activity.PreventFraudActivity;
import com.hihonor.parentcontrol.parent.ui.activity.RestReminderActivity;
import com.hihonor.parentcontrol.parent.ui.activity.RuleTimeActivity;
import com.hihonor.parentcontrol.parent.ui.activity.WelcomePageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类设计
 *
 */
public class ControlItemUtils {
    // Control item ids; getControlItemsInOrder relies on item id n sitting at list index n - 1
    private static final int NO_RESPONSE_REMIND = 1;
    /**
     * Ids are also list positions: getControlItems adds item n at index n - 1, and
     * getControlItemsInOrder relies on that.
     */
    private static final int ANTI_BOMB = 2;
    private static final int GEOFENCE = 3;
    private static final int RULE_TIME = 4;
    private static final int APP_LIMIT = 5;
    private static final int AWAY_TIME = 6;
    private static final int CONTENT_BROWSER_LIMIT = 7;
    private static final int REST_REMIND = 8;

    /**
     * getControlItems
     * @return List<FunctionItem>
     */
    public static List<FunctionItem> getControlItems(Context context) {
        // Builds a new list of new items on every call, so changing one returned list does not
        // affect another.
        List<FunctionItem> items = new ArrayList<>();
        FunctionItem noResponseRemindItem = new FunctionItem(
                NO_RESPONSE_REMIND, R.drawable.unused, context.getString(R.string.inactive_reminder)
        );
        FunctionItem antiFraudItem = new FunctionItem(
                ANTI_BOMB, R.drawable.anti_bomb, context.getString(R.string.anti_fraud_reminder)
        );
        FunctionItem geofenceItem = new FunctionItem(
                GEOFENCE, R.drawable.fence, context.getString(R.string.remote_location)
        );
        FunctionItem ruleTimeItem = new FunctionItem(
                RULE_TIME, R.drawable.png_screen_time, context.getString(R.string.available_time)
        );
        FunctionItem appLimitItem = new FunctionItem(APP_LIMIT,
                R.drawable.png_app_limits, context.getString(R.string.apply_limit)
        );
        FunctionItem awayTimeItem = new FunctionItem(
                AWAY_TIME, R.drawable.png_away_time, context.getString(R.string.downtime)
        );
        FunctionItem contentBrowserLimitItem = new FunctionItem(
                CONTENT_BROWSER_LIMIT, R.drawable.png_content_acccess_restrictions, context.getString(R.string.content_restrictions)
        );
        FunctionItem restReminderItem = new FunctionItem(
                REST_REMIND, R.drawable.png_rest_reminder, context.getString(R.string.rest_reminder_title)
        );
        // The add order must follow the ids 1 to 8, because getControlItemsInOrder indexes this
        // list by id - 1.
        items.add(noResponseRemindItem);
        items.add(antiFraudItem);
        items.add(geofenceItem);
        items.add(ruleTimeItem);
        items.add(appLimitItem);
        items.add(awayTimeItem);
        items.add(contentBrowserLimitItem);
        items.add(restReminderItem);
        return items;
    }

    /**
     * getControlItemsInOrder
     *
     * @param itemOrder itemOrder
     * @return List<FunctionItem>
     */
    public static List<FunctionItem> getControlItemsInOrder(String itemOrder, Context context) {
        List<FunctionItem> items = new ArrayList<>();
        // The string "0" gives an empty list. Any other value is parsed as an int, so it must be
        // non-null and numeric. Each decimal digit is an item id from 1 to 8; a digit of 0 or 9
        // indexes outside the eight-item list and throws IndexOutOfBoundsException.
        if (!itemOrder.equals("0")) {
            int orderValue = Integer.valueOf(itemOrder);
            ArrayList<Integer> digits = new ArrayList<>();
            // Digits are collected least significant first: "312" gives [2, 1, 3].
            do {
                digits.add(orderValue % 10);
                orderValue = orderValue / 10;
            } while (orderValue > 0);

            // Walking the digit list backwards restores the written order. For [2, 1, 3] this
            // yields ids 3, 1, 2, which are geofence, no-response remind and anti-bomb. A repeated
            // digit adds that kind of entry twice.
            for (int i = digits.size(); i > 0; i--) {
                int value = digits.get(i - 1);
                items.add(getControlItems(context).get(value - 1));
            }
        }
        return items;
    }

    private static boolean isWorkDay() {
        String accountId = AccountLoginClient.getInstance().getSelectedAccountId();
        int ruleVersion = BindAccountDbHelper.getInstance().getRuleVersion(accountId);
        // Only rule version 0 counts as a work day. A value of 1, -1 or anything else makes
        // getDayTypeLabel return the school day label.
        return ruleVersion == 0;
    }

    /**
     * openControlItem
     *
     * @param item        item
     * @param context context
     */
    public static void openControlItem(FunctionItem item, Context context) {
        // An id outside 1 to 8 falls to the default branch and opens nothing.
        switch (item.getId()) {
            case NO_RESPONSE_REMIND:
                startActivity(context, NoResponseRemindActivity.class);
                break;
            case ANTI_BOMB:
                startActivity(context, PreventFraudActivity.class);
                break;
            case GEOFENCE:
                startActivity(context, GeofenceActivity.class);
                break;
            case RULE_TIME:
                startActivityCheckingContract(context, RuleTimeActivity.class);
                break;
            case APP_LIMIT:
                startActivityCheckingContract(context, AppListActivity.class);
                break;
            case AWAY_TIME:
                startActivityCheckingContract(context, DeactivationTimeActivity.class);
                break;
            case CONTENT_BROWSER_LIMIT:
                startActivity(context, ContentBrowserLimitActivity.class);
                break;
            case REST_REMIND:
                startActivityCheckingContract(context, RestReminderActivity.class);
                break;
            default:
                break;
        }
    }

    private static void startActivity(Context context, Class<?> clazz) {
        // Uses a plain explicit intent with no extras or flags.
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    private static void startActivityCheckingContract(Context context, Class<?> clazz) {
        // MainPresenter.getCurrentAccountId() is passed as the parent id. Inside
        // isNeedShowContractCard, the rule version is read for the selected child account instead.
        boolean flag = ContractUtils.isNeedShowContractCard(MainPresenter.getCurrentAccountId());
        if (flag) {
            startWelcomePage(context);
        } else {
            startActivity(context, clazz);
        }
    }

    private static void startWelcomePage(Context context) {
        Intent intent = new Intent(context, WelcomePageActivity.class);
        context.startActivity(intent);
    }

    /**
     * <p></>
     *
     * @return String
     */
    public static String getDayTypeLabel(Context context) {
        return isWorkDay() ? context.getString(R.string.work_day) : context.getString(R.string.school_day);
    }
}
