/*
 * Parent-side home screen that shows the currently selected bound child account: an avatar header,
 * a row of control-function shortcuts, and, depending on presenter.isChildVersionOk, either a
 * sorted list of usage and position cards or an embedded map with an alert-rule panel.
 * MainPresenter does the data work and reports back through the AppListView methods such as
 * showAppDetail, showUsage and showUser, while the single Handler built in onCreate, also handed
 * to the presenter, dispatches the message codes declared below on the main thread. Startup waits
 * on privacy agreement: onCreate calls startLoading at once, or only after the dialog's onAgree.
 * Pull-to-refresh and the local broadcast lead into refreshAllData, and switching child leads into
 * refreshCardList; delayed posts end the refresh animation and hide the progress bar.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.FunctionItem;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.event.AppUsageListEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitEvent;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.ui.adapter.HomeCardViewAdapter;
import com.hihonor.parentcontrol.parent.ui.card.AppUsageCard;
import com.hihonor.parentcontrol.parent.ui.card.BaseCard;
import com.hihonor.parentcontrol.parent.ui.card.RemotePositioningCard;
import com.hihonor.parentcontrol.parent.ui.card.UsageStatCard;
import com.hihonor.parentcontrol.parent.ui.fragment.AlertRuleDisplayFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.PrivacyUpdateDialogFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.RemoteLocationMapFragment;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.ControlItemUtils;
import com.hihonor.parentcontrol.parent.util2.PrivacyAgreementHelper;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.view.AppListView;
import com.hihonor.uikit.hwcardview.widget.HwCard;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwswiperefreshlayout.widget.HwSwipeRefreshLayout;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements AppListView so the presenter can push results into the UI, and View.OnClickListener
 * so one onClick serves the header, menu and bind views.
 */
public class MainActivity extends BaseMapActivity implements AppListView, View.OnClickListener {

    // Handler message codes
    private static final int LOADING_SCROLLVIEW = 100;

    /**
     * Its obj must be a user id String; the callback hands it to showUser, which ignores ids other
     * than the current account.
     */
    private static final int MSG_UPDATE_REMOTE_POSITION = 101;

    /**
     * Clears the remote position card back to its empty state.
     */
    private static final int HANDLE_NO_ACCOUNT_BIND = 102;

    /**
     * Carries the child id in the message data Bundle under "userId", not in obj; see
     * handleLocationTimeout.
     */
    private static final int HANDLE_LOCATION_TIME_OUT = 103;

    /**
     * obj carries the child id String passed to presenter.handleQueryStudentStateTimeOut.
     */
    private static final int STUDENT_STATUS_TIME_OUT = 104;

    /**
     * obj carries a user id String; only the address text is refreshed, not the map or bitmap.
     */
    private static final int MSG_UPDATE_REMOTE_POSITION_INFO = 105;

    /**
     * Re-evaluates whether the contract strategy entry should be visible.
     */
    private static final int UPDATE_CONTRACT_VIEW = 106;

    /**
     * obj carries the child id; the request is made with false as the second argument.
     */
    private static final int START_REQUEST_CHILD_STATUS_REPEAT = 107;

    /**
     * Rebuilds the function shortcut row from presenter.getRuleVersion().
     */
    private static final int UPDATE_FUNCTION_VIEW = 108;

    /**
     * Request code for the external account settings screen; it shares the value 100 with
     * LOADING_SCROLLVIEW, but one is matched in onActivityResult and the other in the Handler, so
     * the two never meet.
     */
    private static final int REQUEST_CODE_HWID_SETTINGS = 100;

    /**
     * Rule version value that selects the fixed four-shortcut layout in updateFunctionView; any
     * other value takes the configurable path.
     */
    private static final int USER_TYPE_NEW_VERSION = -1;

    /**
     * FunctionItem id removed from the shortcut list when presenter.isStatusFlagSet() is false.
     */
    private static final int FUNCTION_TYPE_GEO = 3;

    /**
     * FunctionItem id removed from the shortcut list when presenter.supportsRestReminder() is
     * false.
     */
    private static final int FUNCTION_TYPE_REST_REMIND = 8;

    // Cards with this priority or higher are not shown
    private static final int INVALID_CARD_PRIORITY = 1000;

    /**
     * Pull-to-refresh container; its refresh callback is replaced through setupSwipeRefresh
     * whenever the allowed state changes.
     */
    private HwSwipeRefreshLayout refreshLayout;

    private LinearLayout bindLayout;

    private HwRecyclerView cardList;

    /**
     * Adapter built over cardItems itself, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private HomeCardViewAdapter cardAdapter;

    private HwImageView menuIcon;

    /**
     * Container shown instead of the card list when the child fails presenter.isChildVersionOk.
     */
    private LinearLayout mapLayout;

    private HwImageView avatarIcon;

    /**
     * Avatar of a second bound account; tapping it switches the selected child.
     */
    private HwImageView otherAvatarIcon;

    private HwTextView deviceModelText;

    private HwTextView addAccountText;

    private HwTextView nickNameText;

    private HwTextView stateText;

    private HwTextView refreshTimeText;

    private HwTextView simpleAddressText;

    private HwTextView detailAddressText;

    private LinearLayout positionLayout;

    /**
     * iconUp and iconDown are arrows of which at most one is visible, mirroring isMapExpanded;
     * both are hidden while the map panel is disabled.
     */
    private HwImageView iconUp;

    private HwImageView iconDown;

    private RelativeLayout noBindLayout;

    private LinearLayout locationFailLayout;

    private HwTextView locationTimeText;

    /**
     * Map fragment created and attached in initMapFragments; it reports resolved addresses back
     * through its location callback.
     */
    private RemoteLocationMapFragment mapFragment;

    /**
     * Rule panel under the map, added hidden and toggled by taps on positionLayout.
     */
    private AlertRuleDisplayFragment alertRuleFragment;

    /**
     * True while the alert rule panel is shown; flipped only by the positionLayout click handler.
     */
    private boolean isMapExpanded = false;

    /**
     * Set by setMapEnabled; while false, taps on positionLayout are ignored.
     */
    private boolean isMapEnabled = false;

    private HwCardView remoteConfigCard;

    private LinearLayout remoteConfigLayout;

    /**
     * Card fed by showUsage and setAppIconView.
     */
    private AppUsageCard masterCard;

    /**
     * Card fed by showLimit and setTime.
     */
    private UsageStatCard otherCard;

    /**
     * Card that shows the cached position bitmap, the address and a timed-out mark for children
     * that pass isChildVersionOk.
     */
    private RemotePositioningCard remotePositionCard;

    /**
     * Working list backing the card adapter; refreshCardList rebuilds it from the three card
     * fields on every call.
     */
    private List<BaseCard> cardItems = new ArrayList<>();

    private Context context;

    private MainPresenter presenter;

    /**
     * Set in onCreate before super.onCreate and nulled in onDestroy; refreshAllData checks for
     * null before use.
     */
    private Handler handler;

    /**
     * Privacy agreement state read in onCreate and checked again in onBackPressed.
     */
    private int userState = 0;

    /**
     * The four views screenTimeView, appLimitsView, awayTimeView and accessRestrictView come from
     * the layout and are re-added to remoteConfigLayout only on the new-version path of
     * updateFunctionView.
     */
    private View screenTimeView;

    private View appLimitsView;

    private View awayTimeView;

    private View accessRestrictView;

    /**
     * Trailing shortcut that opens the full function list, passing the presenter's rule version
     * and feature flags.
     */
    private View moreView;

    private LinearLayout contractStrategyLayout;

    private HwTextView bindAccountTip;

    private HwProgressBar progressBar;

    /**
     * Built lazily on first use and reused afterwards, so repeated calls never stack dialogs.
     */
    private AlertDialog noUsageDialog;

    /**
     * Result handler for the privacy update dialog opened from onCreate when agreement is
     * incomplete.
     */
    private PrivacyUpdateDialogFragment.PrivacyUpdateListener welcomeCallback =
            new PrivacyUpdateDialogFragment.PrivacyUpdateListener() {
        @Override
        public void onDisagree() {
            // Uses the application context, not this activity, to clear stored per-user ordering,
            // usage, fraud, no-response and geofence preferences before calling hideLoading.
            Context context = AppContextHolder.getAppContext();
            SharedPreferencesUtils.clearAppsOrder(context);
            SharedPreferencesUtils.clearUsageForAll(context);
            SharedPreferencesUtils.clearPreventFraudForAll(context);
            SharedPreferencesUtils.clearNoResponseForAll(context);
            SharedPreferencesUtils.clearGeofenceForAll(context);
            hideLoading();
        }

        @Override
        public void onAgree() {
            // userState is reset to 0 before loading, so onBackPressed now checks isAllAgreed(0)
            // instead of the state read in onCreate.
            userState = 0;
            // The progress bar comes back on here; the 4000 ms post in startLoading hides it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            startLoading();
        }
    };

    /**
     * Handles every message posted to this activity's Handler on the main thread; returning false
     * lets the Handler's own handleMessage also run.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_SCROLLVIEW:
                    // Finishes the pull-to-refresh animation, stamps the presenter's refresh time
                    // and re-sorts the cards; refreshAllData posts this code either at once when
                    // offline or after an 8 s timeout.
                    refreshLayout.startFinishRefreshingAnim();
                    refreshTimeText.setText(getString(R.string.refresh_time,
                            presenter.getRefreshTime()));
                    refreshCardList();
                    break;
                case HANDLE_LOCATION_TIME_OUT:
                    handleLocationTimeout(msg);
                    break;
                case UPDATE_CONTRACT_VIEW:
                    updateContractView();
                    break;
                case HANDLE_NO_ACCOUNT_BIND:
                    handleNoAccountBind();
                    break;
                case STUDENT_STATUS_TIME_OUT:
                    // Messages whose obj is not a String are dropped without effect, here and in
                    // the other obj-based cases.
                    if (msg.obj instanceof String) {
                        presenter.handleQueryStudentStateTimeOut((String) msg.obj);
                    }
                    break;

                case START_REQUEST_CHILD_STATUS_REPEAT:
                    if (msg.obj instanceof String) {
                        Logger2.info("MainActivity", "start request child status from repeat handle.");
                        presenter.requestChildStatus((String) msg.obj, false);
                    }
                    break;

                case MSG_UPDATE_REMOTE_POSITION:
                    if (msg.obj instanceof String) {
                        showUser((String) msg.obj);
                    }
                    break;
                case MSG_UPDATE_REMOTE_POSITION_INFO:
                    if (msg.obj instanceof String) {
                        updateRemotePositionInfo((String) msg.obj);
                    }
                    break;

                case UPDATE_FUNCTION_VIEW:
                    updateFunctionView(presenter.getRuleVersion());
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Listens on the local broadcast action registered in registerRefreshReceiver and reloads all
     * data only when the extras carry isAgree set to true.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger2.warn("MainActivity", "refreshUIiReceiver onReceive -> null param");
                return;
            }
            Logger2.warn("MainActivity", "refreshUIiReceiver onReceive");
            Bundle bundle = intent.getExtras();
            // A missing Bundle or a false or absent isAgree flag is ignored.
            if (bundle != null && bundle.getBoolean("isAgree")) {
                refreshAllData();
            }
        }
    };

    /**
     * Shared handler for the popup menu built in onClick; it returns true for the four known items
     * and false for anything else, including a null item.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item == null) {
                Logger2.warn("MainActivity", "onMenuItemClick -> null menuItme");
                return false;
            }
            switch (item.getItemId()) {
                case R.id.add_bindaccount:
                    // The report codes passed to ReporterUtils in this listener are fixed per menu
                    // item.
                    presenter.startAddAccount();
                    return true;

                case R.id.main_about:
                    presenter.startAboutActivity();
                    ReporterUtils.reportCode(800001332);
                    return true;

                case R.id.main_introduce:
                    presenter.startIntroduceActivity();
                    ReporterUtils.reportCode(800001331);
                    return true;

                case R.id.hwid_settings:
                    startHwIdSettings();
                    ReporterUtils.reportCode(800001323);
                    return true;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Rebuilds cardItems from the three cards, drops any card whose freshly loaded priority
     * reaches INVALID_CARD_PRIORITY, then sorts the rest with BaseCard's natural order.
     */
    private void refreshCardList() {
        // Cleared first so each call starts from the same three entries regardless of what an
        // earlier call removed.
        cardItems.clear();
        cardItems.add(otherCard);
        cardItems.add(masterCard);
        cardItems.add(remotePositionCard);
        int cardCount = cardItems.size();

        for (int i = 0; i < cardCount; i++) {
            BaseCard baseCard = cardItems.get(i);
            // Priority is reloaded on every call, so a card hidden earlier can reappear once its
            // priority drops.
            baseCard.loadPriority();
            if (baseCard.getPriority() >= INVALID_CARD_PRIORITY) {
                // After removing index i, i and cardCount are both lowered so the element that
                // shifted into slot i is checked next; with priorities 5, 1000, 2 the loop removes
                // the middle card, revisits index 1 and keeps the card with priority 2.
                cardItems.remove(i);
                cardCount--;
                i--;
                cardAdapter.notifyDataSetChanged();
            }
        }

        // With at least one card left, sorting 5 and 2 puts the priority-2 card first, assuming
        // BaseCard compares by priority in ascending order.
        if (cardItems.size() >= 1) {
            Collections.sort(cardItems);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps pull-to-refresh from taking gestures while the scroll view is scrolled down.
     */
    private void setupScrollListeners() {
        HwScrollView scrollView = findViewById(R.id.scroller_view);
        if (scrollView == null) {
            return;
        }

        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldX, oldY) ->
                {
                    if (refreshLayout != null) {
                        // Refresh is allowed only at the top; scrolling to y = 120 disables it,
                        // and back to 0 enables it again.
                        refreshLayout.setEnabled(scrollY <= 0);
                    }
                }
        );

        scrollView.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus re-enables refresh so it is not left disabled after a scroll.
            if (!hasFocus && refreshLayout != null) {
                refreshLayout.setEnabled(true);
            }
        });
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action the refresh broadcast is sent with; the receiver is removed again
        // in onDestroy.
        intentFilter.addAction("com.hihonor.parentcontrol.parent.appoint");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Layout manager that reports no scrolling in either direction, so the card list lays out in
     * full and the enclosing scroll view does all scrolling.
     */
    private static class NonScrollLinearLayoutManager extends LinearLayoutManager {
        NonScrollLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Installs a fresh refresh callback on the layout; enable is captured by value, so changing
     * the allowed state needs another call.
     */
    private void setupSwipeRefresh(HwSwipeRefreshLayout layout, boolean enable) {
        if (layout == null) {
            Logger2.warn("MainActivity", "setSwipeCallBack -> swipeRefreshLayout null");
            return;
        }

        // Empty labels keep the pull-down and release prompts from showing text.
        layout.setPullDownText("");
        layout.setCanRefreshText("");
        layout.setCallback(new com.hihonor.uikit.hwswiperefreshlayout.widget.HwSwipeRefreshLayout.Callback() {
            @Override
            public boolean isEnabled() {
                // While the progress bar is showing, refresh stays off even if enable is true.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    return false;
                }

                return enable;
            }

            @Override
            public boolean needToWait() {
                return true;
            }

            @Override
            public void onRefreshStart() {
                // A manual pull reloads all data and also sends a content rating push with a new
                // trace id.
                MainActivity.this.refreshAllData();
                String traceId = TraceIdGenerator.generateTraceId();
                Logger2.info("MainActivity", "onRefresh -> sendContentRatingPushMessage traceId:" + traceId);
                ContentRatingUtils.sendContentRatingPushMessage(traceId);
            }

            @Override
            public void onScrollUp() {
            }
        });
    }

    /**
     * Warns that usage information cannot be read; the dialog can only be closed with its button
     * since cancelling is turned off.
     */
    private void showNoUsageDialog() {
        if (noUsageDialog == null) {
            noUsageDialog = new AlertDialog.Builder(context).setMessage(context.getResources()
                    .getString(R.string.no_usage_information_access_message)).
                    setCancelable(false).setPositiveButton(context.getString(R.string.bind_full_alert_know),
                    (dialog, which) -> dialog.dismiss()).create();
        }

        if (!noUsageDialog.isShowing()) {
            noUsageDialog.show();
        }
    }

    /**
     * Opens cls unless the current account still needs the contract card, in which case the
     * welcome page opens instead.
     */
    private void startPageOrWelcome(Context context, Class<?> cls) {
        String currUserId = MainPresenter.getCurrentAccountId();
        if (ContractUtils.isNeedShowContractCard(currUserId)) {
            Logger2.debug("MainActivity", "onClick: startWelcomePageActivity");
            startWelcomePage();
        } else {
            startActivity(new Intent(context, cls));
        }
    }

    /**
     * Opens an external account settings screen, addressed by action and package; onActivityResult
     * finishes this activity if the user is logged out on return.
     */
    private void startHwIdSettings() {
        Logger2.debug("MainActivity", "startHwIdSetting -> begin");
        Intent intent = new Intent();
        intent.setAction("com.hihonor.id.ACTION_MAIN_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.hihonor.id");
        intent.putExtra("channel", 62000100);
        intent.putExtra("showLogout", true);
        startActivityForResult(intent, REQUEST_CODE_HWID_SETTINGS);
    }

    private void startWelcomePage() {
        Intent intent = new Intent(context, WelcomePageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Callback target of the map fragment: fills both address lines from a resolved LocationData.
     */
    private void updateLocation(LocationData locationData) {
        simpleAddressText.setText(locationData.getPlaceName());
        detailAddressText.setText(locationData.getAddress());
    }

    /**
     * Asks the presenter to re-check contract support for the current account, then shows the
     * contract entry only when ContractUtils still needs it.
     */
    private void updateContractView() {
        String currUserId = MainPresenter.getCurrentAccountId();
        Logger2.debug("MainActivity",
                "step into updateContractView VISIBLE: " + StringMasker.mask(currUserId));
        if (presenter != null) {
            presenter.setIsSupportContractFunc(currUserId);
        }
        if (contractStrategyLayout != null) {
            // Hidden first so that a stale VISIBLE state never survives when the condition no
            // longer holds.
            contractStrategyLayout.setVisibility(View.GONE);
        }
        if (ContractUtils.isNeedShowContractCard(currUserId) && contractStrategyLayout != null) {
            Logger2.debug("MainActivity",
                    "updateContractView VISIBLE: " + StringMasker.mask(currUserId));
            contractStrategyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Card-based position path for children that pass isChildVersionOk: reads the cached timed-out
     * flag, bitmap and address for userId into the position card.
     */
    private void updateMasterPosition(String userId) {
        // Ignores empty ids and ids of a child other than the one currently selected, so late
        // results for another child do not overwrite the card.
        if (TextUtils.isEmpty(userId) || !userId.equals(MainPresenter.getCurrentAccountId())) {
            return;
        }
        LocationDbHelper helper = LocationDbHelper.getInstance();
        if (helper.isCacheTimedOut(userId)) {
            remotePositionCard.setRequestLocationTimedOut(true);
        } else {
            // clean timed out mark
            remotePositionCard.setRequestLocationTimedOut(false);
        }
        Bitmap cacheBitmap = helper.getCacheBitmap(userId);
        remotePositionCard.setMapBitmap(cacheBitmap);
        String cacheAddress = helper.getCacheAddress(userId);
        remotePositionCard.setCurrentAddress(cacheAddress);
        // One notifyDataSetChanged after all three setters redraws the card once.
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Map-based position path: shows the latest stored location for this parent and child on the
     * map fragment, or a loading placeholder when none is stored.
     */
    private void updateRemotePositionMap(String userId) {
        Logger2.debug("MainActivity", "updateRemotePositionMap -> begin.");
        if (TextUtils.isEmpty(userId) || !userId.equals(MainPresenter.getCurrentAccountId())) {
            Logger2.error("MainActivity", "updateRemotePositionMap -> null usrId or not current.");
            return;
        }
        LocationDbHelper helper = LocationDbHelper.getInstance();
        if (helper.isCacheTimedOut(userId)) {
            // A timed-out cache still enables navigation and shows the failure banner; the stored
            // point below, if any, is drawn as well.
            mapFragment.setNavigateEnabled(true);
            locationFailLayout.setVisibility(View.VISIBLE);
        } else {
            locationFailLayout.setVisibility(View.GONE);
        }
        // With no account info the parent id is the empty string, and the query runs with it.
        String parentId = AccountLoginClient.getInstance().getAccountInfo() != null
                ? AccountLoginClient.getInstance().getAccountInfo().getUserId() : "";

        List<LocationData> locationDataList = helper.queryByParentAndUser(parentId, userId);
        if (locationDataList != null && locationDataList.size() > 0) {
            // Only latitude and longitude of the first row are used; place name and address are
            // left for the map fragment to resolve, which reaches updateLocation through its
            // callback.
            LocationData dbLocationData = new LocationData(context, locationDataList.get(0).getLatitude(),
                    locationDataList.get(0).getLongitude(), null, null, 0);
            mapFragment.sendLocationUpdate(dbLocationData);
            mapFragment.setNavigateEnabled(true);
            locationTimeText.setVisibility(View.VISIBLE);
            locationTimeText
                    .setText(TimeUtils.formatDateForDisplay(locationDataList.get(0).getTimeStamp()));
        } else {
            Logger2.warn("MainActivity", "updateRemotePositionMap -> empty locationDataList");
            // With no stored rows, navigation is disabled and the address lines return to their
            // placeholder strings.
            mapFragment.setNavigateEnabled(false);
            simpleAddressText.setText(R.string.simple_address);
            detailAddressText.setText(R.string.statue_address_loading);
        }
    }

    /**
     * Inflates one shortcut cell for item and inserts it into remoteConfigLayout at index, ahead
     * of views added later.
     */
    private void addFunctionItem(FunctionItem item, int index) {
        // Inflated without a parent, so the layout params are set by hand below.
        View realGroupView = LayoutInflater.from(context).inflate(R.layout.item_for_main, null);
        AppCompatImageView imageIcon = realGroupView.findViewById(R.id.img_function);
        HwTextView titleView = realGroupView.findViewById(R.id.tv_function);
        imageIcon.setImageResource(item.getIconResId());
        titleView.setText(item.getName());
        realGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currUserId = MainPresenter.getCurrentAccountId();
                // Taps do nothing until an account is bound; the same guard appears on every
                // shortcut click handler.
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                ControlItemUtils.openControlItem(item, context);
            }
        });
        // Zero width with weight 1 makes every shortcut take an equal share of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        realGroupView.setLayoutParams(layoutParams);
        remoteConfigLayout.addView(realGroupView, index);
    }

    /**
     * The main avatar leads to the bind guide when no account is bound, otherwise to the account
     * details page.
     */
    private void handleIconClick() {
        String currUserId = MainPresenter.getCurrentAccountId();
        if (TextUtils.isEmpty(currUserId)) {
            presenter.startBindAccountGuideActivity(false);
        } else {
            presenter.startAccountDetailsActivity();
            ReporterUtils.reportCode(800001322);
        }
    }

    /**
     * Starts the first load after privacy agreement: loads bound members, registers the refresh
     * receiver, and schedules two delayed steps.
     */
    private void startLoading() {
        presenter.initBindMembers(true);
        registerRefreshReceiver();
        // After 4 s the progress bar is hidden and pull-to-refresh is enabled, whatever the load
        // state.
        handler.postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
            setupSwipeRefresh(refreshLayout, true);
        }, 4000L);
        // Runs before the 4 s step, 2 s after loading starts, and sends the content rating push
        // with its own trace id.
        handler.postDelayed(() ->
                {
                    String traceId = TraceIdGenerator.generateTraceId();
                    Logger2.info("MainActivity",
                            "mOnMembersInterface -> sendContentRatingPushMessage traceId:" + traceId);
                    ContentRatingUtils.sendContentRatingPushMessage(traceId);
                }, 2000L);
    }

    /**
     * Resets the position card to empty when no account is bound.
     */
    private void handleNoAccountBind() {
        Logger2.debug("MainActivity", "handleNoAccountBind begin!");
        remotePositionCard.setMapBitmap(null);
        remotePositionCard.setRequestLocationTimedOut(false);
        remotePositionCard.setCurrentAddress("");
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Full reload used by pull-to-refresh, the broadcast receiver and onRefreshRequested.
     */
    private void refreshAllData() {
        if (handler == null || presenter == null) {
            Logger2.warn("MainActivity", "backToForgeRefresh -> null parameter");
            return;
        }
        // Offline, no request is made; the refresh message is sent at once so the animation ends
        // and the cards redraw from current data.
        if (!NetworkUtil.isNetworkConnected(context)) {
            handler.sendEmptyMessage(LOADING_SCROLLVIEW);
            return;
        }

        // Drops a pending timeout so that the 8 s window below restarts for this refresh instead
        // of an older one ending it early.
        handler.removeMessages(LOADING_SCROLLVIEW);
        presenter.resetRefreshState();
        presenter.handleUpdateCards();
        presenter.handleUpdateStrategy(true);
        presenter.handleUpdateStudentState();
        presenter.handleUpdateMessage();
        // Finish the refresh animation if no data arrives in time
        handler.sendEmptyMessageDelayed(LOADING_SCROLLVIEW, 8000L);
    }

    /**
     * Marks the location cache of the child in the message Bundle as timed out and, only if
     * markCacheTimedOut reports success, redraws the position and sends a report.
     */
    private void handleLocationTimeout(Message msg) {
        Logger2.debug("MainActivity", "handleRequestLocationTimeOut -> enter.");
        Bundle dataBundle = msg.getData();
        // Both a missing Bundle and a Bundle without the "userId" key end here.
        if (dataBundle == null || !dataBundle.containsKey("userId")) {
            Logger2.warn("MainActivity", "handleRequestLocationTimeOut bundle is null");
            return;
        }
        String userId = dataBundle.getString("userId");
        if (TextUtils.isEmpty(userId)) {
            Logger2.warn("MainActivity", "handleRequestLocationTimeOut -> null usrId");
            return;
        }
        LocationDbHelper helper = LocationDbHelper.getInstance();
        if (helper.markCacheTimedOut(userId)) {
            showUser(userId);
            LinkedHashMap<String, String> reportParams = ReporterUtils.newParams();
            // The result code sent with this report is fixed at 4.
            reportParams.put("resultCode", String.valueOf(4));
            ReporterUtils.reportMapWithContext(context, 800001151, reportParams);
        }
    }

    /**
     * Looks up the map area views, wires the expand toggle, and attaches the map and alert-rule
     * fragments.
     */
    private void initMapFragments() {
        mapLayout = findViewById(R.id.main_map_layout);
        simpleAddressText = findViewById(R.id.simple_address_text);
        detailAddressText = findViewById(R.id.detail_address_text);
        locationFailLayout = findViewById(R.id.location_fail);
        locationTimeText = findViewById(R.id.location_time);
        positionLayout = findViewById(R.id.position_layout);
        iconUp = findViewById(R.id.icon_up);
        iconDown = findViewById(R.id.icon_down);
        // Each tap flips isMapExpanded, swaps the arrow icons and shows or hides the rule fragment
        // in its own transaction.
        positionLayout.setOnClickListener(view -> {
            if (!isMapEnabled) {
                return;
            }
            if (!isMapExpanded) {
                isMapExpanded = true;
                iconUp.setVisibility(View.GONE);
                iconDown.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(alertRuleFragment);
                fragmentTransaction.commit();
            } else {
                isMapExpanded = false;
                iconUp.setVisibility(View.VISIBLE);
                iconDown.setVisibility(View.GONE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(alertRuleFragment);
                fragmentTransaction.commit();
            }
        });
        mapFragment = RemoteLocationMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_fragment_layout, mapFragment);
        fragmentTransaction.commit();

        // Addresses resolved by the map fragment flow into the two address text views.
        mapFragment.setLocationCallback(locationData -> {
            updateLocation(locationData);
        });
        alertRuleFragment = AlertRuleDisplayFragment.newInstance();
        FragmentTransaction addRuleTransaction = getSupportFragmentManager().beginTransaction();
        addRuleTransaction.add(R.id.alert_detail_rule_fragment, alertRuleFragment);
        addRuleTransaction.commit();
        // The rule fragment is hidden in a second transaction right after being added, so it
        // starts collapsed, matching isMapExpanded being false.
        FragmentTransaction hideRuleTransaction = getSupportFragmentManager().beginTransaction();
        hideRuleTransaction.hide(alertRuleFragment);
        hideRuleTransaction.commit();
    }

    /**
     * Rebuilds the shortcut row: USER_TYPE_NEW_VERSION gets the four fixed views, any other rule
     * version gets a list of function items chosen by stored order or by version, followed by
     * moreView.
     */
    private void updateFunctionView(int usertype) {
        // Clears the row first so the repeated calls from showLoading, the Handler and the child
        // switch never duplicate cells.
        remoteConfigLayout.removeAllViews();
        if (usertype == USER_TYPE_NEW_VERSION) {
            Logger2.info("MainActivity", "USER_NEW_VERSION");
            remoteConfigLayout.addView(screenTimeView);
            remoteConfigLayout.addView(accessRestrictView);
            remoteConfigLayout.addView(awayTimeView);
            remoteConfigLayout.addView(appLimitsView);
            screenTimeView.setVisibility(View.VISIBLE);
            accessRestrictView.setVisibility(View.VISIBLE);
            awayTimeView.setVisibility(View.VISIBLE);
            appLimitsView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            // Click handlers are set anew on each rebuild; all four check for a bound account
            // before opening their page.
            screenTimeView.setOnClickListener(view -> {
                String currUserId = MainPresenter.getCurrentAccountId();
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                startPageOrWelcome(context, RuleTimeActivity.class);
            });
            accessRestrictView.setOnClickListener(view -> {
                String currUserId = MainPresenter.getCurrentAccountId();
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                startActivity(new Intent(context, ContentBrowserLimitActivity.class));
            });
            awayTimeView.setOnClickListener(view -> {
                String currUserId = MainPresenter.getCurrentAccountId();
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                startPageOrWelcome(context, DeactivationTimeActivity.class);
            });
            appLimitsView.setOnClickListener(view -> {
                String currUserId = MainPresenter.getCurrentAccountId();
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                startPageOrWelcome(context, AppListActivity.class);
            });
        } else {
            Logger2.info("MainActivity", "USERTYPE_OLDVERSION_CHILD");
            screenTimeView.setVisibility(View.GONE);
            accessRestrictView.setVisibility(View.GONE);
            awayTimeView.setVisibility(View.GONE);
            appLimitsView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            int childCount = remoteConfigLayout.getChildCount();  // keep only the last child view
            if (childCount > 1) {
                remoteConfigLayout.removeViews(0, childCount - 1);
            }
            // Per-user order saved under APPSORDER for the selected account; when present it fully
            // decides the cells shown.
            String appOrder = SharedPreferencesUtils.getStringValueForUser(this, AccountLoginClient
                            .getInstance().getSelectedAccountId(),
                    "APPSORDER");
            List<FunctionItem> otherItems = ControlItemUtils.getControlItems(context);
            List<FunctionItem> funcItems = new ArrayList<>();
            // Number of cells taken from the default list; it starts at 3 and drops by one for
            // each unsupported feature removed below.
            int itemCount = 3;
            if (!presenter.isStatusFlagSet()) {
                //The feature is not available, so you need to delete the corresponding item
                for (Iterator<FunctionItem> it = otherItems.iterator(); it.hasNext(); ) {
                    FunctionItem item = it.next();
                    if (item.getId() == FUNCTION_TYPE_GEO) {
                        it.remove();
                    }
                }
                itemCount--;
            }
            if (!presenter.supportsRestReminder()) {
                //The feature is not available, so you need to delete the corresponding item
                for (Iterator<FunctionItem> it = otherItems.iterator(); it.hasNext(); ) {
                    FunctionItem item = it.next();
                    if (item.getId() == FUNCTION_TYPE_REST_REMIND) {
                        it.remove();
                    }
                }
                itemCount--;
            }

            if (appOrder == null || appOrder.isEmpty()) {
                // With no saved order, rule version 0 takes the first itemCount items and other
                // versions take the three items after them; with both features removed itemCount
                // is 1, so version 0 shows item 0 and others show items 1 to 3.
                if (usertype == 0) {
                    for (int index = 0; index < itemCount; index++) {
                        funcItems.add(otherItems.get(index));
                    }
                } else {
                    // This range needs otherItems to hold at least itemCount + 3 entries, or get
                    // throws IndexOutOfBoundsException.
                    for (int index = itemCount; index < (itemCount + 3); index++) {
                        funcItems.add(otherItems.get(index));
                    }
                }
            } else {
                funcItems.addAll(ControlItemUtils.getControlItemsInOrder(appOrder, context));
            }

            // Cells are inserted at indexes 0, 1, 2 in list order, keeping the saved or default
            // sequence.
            for (int i = 0; i < funcItems.size(); i++) {
                addFunctionItem(funcItems.get(i), i);
            }

            // moreView goes last so it always sits after the function cells.
            remoteConfigLayout.addView(moreView);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(view -> {
                String currUserId = MainPresenter.getCurrentAccountId();
                if (TextUtils.isEmpty(currUserId)) {
                    return;
                }
                // The extras give the next screen the same rule version and feature flags used to
                // build this row.
                Intent intent = new Intent(this, OtherFunctionActivity.class);
                intent.putExtra("user_type", presenter.getRuleVersion());
                intent.putExtra("support_geo", presenter.isStatusFlagSet());
                intent.putExtra("support_rest_reminder", presenter.supportsRestReminder());
                startActivity(intent);
            });
        }
    }

    /**
     * Binds the contract strategy entry, which opens the welcome page once an account is bound.
     */
    private void initContractView() {
        contractStrategyLayout = findViewById(R.id.main_contract_strategy);
        contractStrategyLayout.setOnClickListener(view -> {
            String currUserId = MainPresenter.getCurrentAccountId();
            if (TextUtils.isEmpty(currUserId)) {
                return;
            }
            startActivity(new Intent(context, WelcomePageActivity.class));
        });
    }

    /**
     * Inflates the main layout and binds every view field; presenter must already exist, since
     * updateFunctionView reads its rule version at the end.
     */
    @Override
    public void showLoading() {
        ScreenUtils.setTranslucentStatusBar(MainActivity.this,
                getResources().getColor(R.color.main_activity_background));
        setContentView(R.layout.activity_main);
        setToolbarVisible(false);
        cardList = findViewById(R.id.card_list);
        menuIcon = findViewById(R.id.iv_menu);
        menuIcon.setOnClickListener(this);
        // The card list cannot scroll by itself; see NonScrollLinearLayoutManager.
        NonScrollLinearLayoutManager layoutManager = new NonScrollLinearLayoutManager(context);
        cardList.setLayoutManager(layoutManager);
        cardAdapter = new HomeCardViewAdapter(context, cardItems);
        cardList.setAdapter(cardAdapter);

        avatarIcon = findViewById(R.id.iv_icon);
        String currAccountId = MainPresenter.getCurrentAccountId();
        if (TextUtils.isEmpty(currAccountId)) {
            // Without a bound account the avatar is described as adding a guardian for
            // accessibility; showAppDetail later replaces this description.
            avatarIcon.setContentDescription(getString(R.string.add_guardian));
        }
        avatarIcon.setOnClickListener(this);
        otherAvatarIcon = findViewById(R.id.iv_other_icon);
        otherAvatarIcon.setOnClickListener(this);
        addAccountText = findViewById(R.id.iv_add_account);
        addAccountText.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh starts disabled; startLoading, showMore or hideMore enable it later.
        setupSwipeRefresh(refreshLayout, false);
        noBindLayout = findViewById(R.id.no_bind_layout);
        bindLayout = findViewById(R.id.bind_layout);
        bindLayout.setOnClickListener(this);
        nickNameText = findViewById(R.id.iv_nick_name);
        refreshTimeText = findViewById(R.id.iv_time);
        bindAccountTip = findViewById(R.id.bind_account_tip);
        bindAccountTip.setOnClickListener(this);

        // In right-to-left layouts the tip bubble uses its mirrored background.
        if (CommonUtils.isRtlLayout()) {
            bindAccountTip.setBackground(context.getResources()
                    .getDrawable(R.drawable.ic_toast_bg_right_xhdpi));
        }
        progressBar = findViewById(R.id.progressbar);
        stateText = findViewById(R.id.iv_state);
        deviceModelText = findViewById(R.id.iv_device_model);
        remoteConfigLayout = findViewById(R.id.remote_config_layout);
        remoteConfigCard = findViewById(R.id.main_remote_config);
        screenTimeView = findViewById(R.id.screen_time);
        appLimitsView = findViewById(R.id.app_limits);
        awayTimeView = findViewById(R.id.away_time);
        accessRestrictView = findViewById(R.id.access_restrict);
        moreView = findViewById(R.id.more);
        // The function row needs the shortcut views above, so it is built only after they are all
        // looked up.
        updateFunctionView(presenter.getRuleVersion());
        initContractView();
        setupScrollListeners();
        // Runs last so the map area views exist before anything else touches them.
        initMapFragments();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger2.warn("MainActivity", "onclick -> null view");
            return;
        }
        switch (view.getId()) {
            case R.id.bind_account_tip:
            case R.id.iv_add_account:
                presenter.startBindAccountGuideActivity(false);
                break;
            case R.id.iv_other_icon:
                // If a refresh timeout is pending, it is fired at once so the current refresh
                // animation ends before the child switches.
                if (handler != null && handler.hasMessages(LOADING_SCROLLVIEW)) {
                    handler.removeMessages(LOADING_SCROLLVIEW);
                    handler.sendEmptyMessage(LOADING_SCROLLVIEW);
                }
                progressBar.setVisibility(View.VISIBLE);
                // The function row and card list are rebuilt right after the switch so they match
                // the newly selected child; the progress bar stays on for a fixed 4 s.
                presenter.switchChild();
                updateFunctionView(presenter.getRuleVersion());
                refreshCardList();
                handler.postDelayed(() -> progressBar.setVisibility(View.GONE),
                        4000L);
                ReporterUtils.reportCode(800001328);
                break;
            case R.id.bind_layout:
                presenter.startAccountDetailsActivity();
                ReporterUtils.reportCode(800001322);
                break;
            case R.id.iv_menu:
                ReporterUtils.reportCode(800001335);
                PopupMenu topMenu = new PopupMenu(this, menuIcon);
                topMenu.getMenuInflater().inflate(R.menu.menu_main, topMenu.getMenu());
                // Clicks are forwarded to menuItemClickListener, and false is returned whatever
                // that listener decides.
                topMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        menuItemClickListener.onMenuItemClick(menuItem);
                        return false;
                    }
                });
                topMenu.show();
                break;
            case R.id.iv_icon:
                handleIconClick();
                break;
            default:
        }
    }

    /**
     * Public entry point for a full reload; it behaves like a pull-to-refresh without the content
     * rating push.
     */
    public void onRefreshRequested() {
        refreshAllData();
    }

    /**
     * Updates the online state label for the current child and warns once usage information is not
     * visible.
     */
    @Override
    public void showAppData(BindingAccount accountInfo) {
        // Results for a null account, an empty id or a child other than the current one are
        // dropped.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getBindingUserId())
                || !accountInfo.getBindingUserId().equals(MainPresenter.getCurrentAccountId())) {
            Logger2.warn("MainActivity", "updateStudentState -> accountInfo null");
            return;
        }
        int state = accountInfo.getBindStatus();
        // Bind status 0 or 1 shows the care state, and only then is the visibility check made;
        // every other value shows the offline label.
        if (state == 0 || state == 1) {
            stateText.setText(getString(R.string.care_state));
            if (!accountInfo.isVisible()) {
                showNoUsageDialog();
            }
        } else {
            stateText.setText(getString(R.string.care_offline));
        }
    }

    @Override
    public void setTime(long statUnlockUseTime) {
        if (otherCard != null) {
            otherCard.updateTime(statUnlockUseTime);
        }
    }

    /**
     * Position entry point from the presenter and from MSG_UPDATE_REMOTE_POSITION: children
     * passing isChildVersionOk use the card path, others the map path.
     */
    @Override
    public void showUser(String uid) {
        Logger2.debug("MainActivity", "updateRemotePosition begin!");
        if (TextUtils.isEmpty(uid) || !uid.equals(MainPresenter.getCurrentAccountId())) {
            Logger2.debug("MainActivity", "updateRemotePosition not current uid");
            return;
        }
        if (presenter.isChildVersionOk(uid)) {
            updateMasterPosition(uid);
        } else {
            updateRemotePositionMap(uid);
        }
    }

    /**
     * Refreshes only the address text for the current child: the card's address on the card path,
     * or both address lines from the cache on the map path.
     */
    public void updateRemotePositionInfo(String uid) {
        Logger2.debug("MainActivity", "updateRemotePosition begin!");
        if (TextUtils.isEmpty(uid) || !uid.equals(MainPresenter.getCurrentAccountId())) {
            Logger2.debug("MainActivity", "updateRemotePosition not current uid");
            return;
        }
        LocationDbHelper helper = LocationDbHelper.getInstance();
        if (presenter.isChildVersionOk(uid)) {
            String cacheAddress = helper.getCacheAddress(uid);
            remotePositionCard.setCurrentAddress(cacheAddress);
            cardAdapter.notifyDataSetChanged();
        } else {
            simpleAddressText.setText(helper.getCacheAddress(uid));
            detailAddressText.setText(helper.getCacheAddressAlt(uid));
        }
    }

    @Override
    public void showEmptyState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (masterCard != null) {
                    masterCard.notifyCard();
                }
            }
        });
    }

    /**
     * Sends a location request for the current child and puts the map area into its loading state
     * until a result arrives.
     */
    public void startLocationRequest() {
        presenter.requestMemberLocation(MainPresenter.getCurrentAccountId());
        locationFailLayout.setVisibility(View.GONE);
        locationTimeText.setVisibility(View.GONE);
        detailAddressText.setText(getResources().getString(R.string.statue_address_loading));
        detailAddressText.setTextColor(context.getColor(R.color.textColorSecondary));
        simpleAddressText.setVisibility(View.VISIBLE);
        simpleAddressText.setText(R.string.simple_address);
    }

    @Override
    public void setAppIconView(String packageName, Drawable icon) {
        AppUsageCard card = masterCard;
        if (card != null) {
            card.refreshIcon(packageName, icon);
        }
    }

    @Override
    public void updateAppData(BindingAccount newBindings) {
        Logger2.debug("MainActivity", "updateOtherAccountView -> begin");
        if (newBindings == null || TextUtils.isEmpty(newBindings.getBindingUserId())) {
            otherAvatarIcon.setVisibility(View.GONE);
            return;
        }
        Logger2.debug("MainActivity",
                "updateOtherAccountView -> " + StringMasker.mask(newBindings.getBindingUserId()));
        otherAvatarIcon.setVisibility(View.VISIBLE);

        Bitmap bitmap = newBindings.getAvatarBitmap();
        // The accessibility text names the account that a tap would switch to.
        otherAvatarIcon.setContentDescription(getString(R.string.handoff_guard_person, newBindings.getUserName()));
        if (bitmap != null) {
            // A bitmap is drawn with a border; without one the default avatar is used.
            CommonUtils.drawHeaderBoundary(MainActivity.this, otherAvatarIcon, bitmap,
                    R.color.boundary_color);
        } else {
            otherAvatarIcon.setImageResource(R.drawable.ic_icon_avatar);
        }
    }

    @Override
    public void showAppDetail(BindingAccount newBindings) {
        Logger2.debug("MainActivity", "updateMasterAccountView -> begin");
        if (newBindings == null || TextUtils.isEmpty(newBindings.getBindingUserId())) {
            noBindLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            avatarIcon.setImageResource(R.drawable.ic_icon_avatar);
            avatarIcon.setContentDescription(getString(R.string.add_guardian));
            bindAccountTip.setVisibility(View.VISIBLE);
            return;
        }
        Logger2.debug("MainActivity",
                "updateMasterAccountView -> " + StringMasker.mask(newBindings.getBindingUserId()));
        // Called first so alpha and refresh state match the now bound account before the header is
        // filled.
        hideMore();
        updateContractView();
        noBindLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = newBindings.getAvatarBitmap();
        avatarIcon.setContentDescription(getString(R.string.learn_more_bind_about));

        if (bitmap != null) {
            CommonUtils.drawHeaderBoundary(MainActivity.this, avatarIcon, bitmap,
                    R.color.boundary_color);
        } else {
            avatarIcon.setImageResource(R.drawable.ic_icon_avatar);
        }
        String deviceNickName = newBindings.getNickName();
        // With no nickname, the masked user name is shown instead.
        if (TextUtils.isEmpty(deviceNickName)) {
            deviceNickName = StringMasker.mask(newBindings.getUserName());
        }
        if (CommonUtils.isRtlLayout()) {
            nickNameText.setGravity(Gravity.END);
        }
        nickNameText.setText(deviceNickName);
        String deviceModel = newBindings.getDeviceName();
        if (!TextUtils.isEmpty(deviceModel)) {
            deviceModelText.setVisibility(View.VISIBLE);
            deviceModelText.setText(deviceModel);
        } else {
            deviceModelText.setVisibility(View.GONE);
        }
        refreshTimeText.setText(getString(R.string.refresh_time,
                presenter.getRefreshTime()));
        bindAccountTip.setVisibility(View.GONE);
    }

    /**
     * Forwards the flag unchanged to the map fragment; before initMapFragments has run, the call
     * is only logged.
     */
    public void setReminderButtonStatus(boolean hideReminder) {
        if (mapFragment == null) {
            Logger2.warn("MainActivity", "setReminderButtonStatus -> mMapFragment null");
            return;
        }
        mapFragment.setReminderVisible(hideReminder);
    }

    /**
     * With no rules, the toggle is disabled and both arrows hidden; otherwise the arrow shown
     * matches the current expanded state.
     */
    public void setMapEnabled(boolean hasNoRules) {
        if (hasNoRules) {
            isMapEnabled = false;
            iconUp.setVisibility(View.GONE);
            iconDown.setVisibility(View.GONE);
        } else {
            isMapEnabled = true;
            if (isMapExpanded) {
                iconUp.setVisibility(View.GONE);
                iconDown.setVisibility(View.VISIBLE);
            } else {
                iconUp.setVisibility(View.VISIBLE);
                iconDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches between the card list and the map layout based on isChildVersionOk for the current
     * child, and queues a rebuild of the function row.
     */
    @Override
    public void showMore() {
        Logger2.debug("MainActivity", "updateByParentControlVersion -> begin.");
        if (presenter.isChildVersionOk(MainPresenter.getCurrentAccountId())) {
            mapLayout.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            setupSwipeRefresh(refreshLayout, true);
        } else {
            mapLayout.setVisibility(View.VISIBLE);
            cardList.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            setupSwipeRefresh(refreshLayout, false);
            // On the map path the rule panel is pointed at the current child and reloaded.
            alertRuleFragment.setUserId(MainPresenter.getCurrentAccountId());
            alertRuleFragment.refresh();
        }
        if (handler != null) {
            // The rebuild is posted rather than done inline, so it runs after the current call
            // returns.
            handler.sendEmptyMessage(UPDATE_FUNCTION_VIEW);
        }
    }

    /**
     * Dims the cards and shortcuts to 38% opacity and turns off refresh while no account is bound;
     * restores full opacity and refresh otherwise.
     */
    @Override
    public void hideMore() {
        String currUserId = MainPresenter.getCurrentAccountId();
        if (TextUtils.isEmpty(currUserId)) {
            cardList.setAlpha(0.38F);
            remoteConfigLayout.setAlpha(0.38F);
            remoteConfigCard.setAlpha(0.38F);
            setupSwipeRefresh(refreshLayout, false);
        } else {
            cardList.setAlpha(1.0F);
            remoteConfigLayout.setAlpha(1.0F);
            remoteConfigCard.setAlpha(1.0F);
            setupSwipeRefresh(refreshLayout, true);
        }
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new MainPresenter(this, context, handler);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and handler are assigned before super.onCreate because createPauseResumeListener
        // passes both into MainPresenter.
        context = this;
        handler = new Handler(mHandlerCallback);
        super.onCreate(savedInstanceState);
        ReporterUtils.reportCode(800001334);
        // The cards are created after super.onCreate but before any loading, since the presenter's
        // callbacks write into them.
        masterCard = new AppUsageCard(new HwCard.Builder(this), this);
        otherCard = new UsageStatCard(new HwCard.Builder(this), this);
        otherCard.build();
        remotePositionCard = new RemotePositioningCard(new HwCard.Builder(this), this);
        userState = PrivacyAgreementHelper.getAgreementState(this);
        // Loading starts at once only when the stored agreement state passes isAllAgreed.
        // Otherwise the privacy dialog is shown, and loading waits for onAgree in welcomeCallback.
        if (PrivacyAgreementHelper.isAllAgreed(userState)) {
            startLoading();
        } else {
            // progressBar is used here, so showLoading must already have bound the views by this
            // point.
            progressBar.setVisibility(View.GONE);
            PrivacyUpdateDialogFragment.showPrivacyUpdate(this, userState, welcomeCallback);
        }
    }

    /**
     * Clears every pending message and delayed runnable so none touches views after destruction,
     * then unregisters the refresh receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("MainActivity", "onNewIntent -> begin");
        presenter.initBindMembers(false);
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
        }, 4000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCardList();
        hideMore();
        showMore();
        updateContractView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("MainActivity", "onActivityResult ->> requestCode : " + requestCode);
        // Returning from the account settings screen logged out closes this activity.
        if (requestCode == REQUEST_CODE_HWID_SETTINGS && !AccountLoginClient.getInstance().isLoggedIn()) {
            finish();
        }
    }

    /**
     * A finger lift first hides the bind tip and then uses normal dispatch; other events go
     * straight to the window and then onTouchEvent, skipping the onUserInteraction call that
     * Activity.dispatchTouchEvent makes on ACTION_DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (bindAccountTip != null && bindAccountTip.getVisibility() == View.VISIBLE) {
                bindAccountTip.setVisibility(View.GONE);
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void setTheme(int resid) {
        int result = VersionCompat.getFlagThree();
        if (result != VersionCompat.sdkVersionCode) {
            super.setTheme(result);
        }
    }

    @Override
    public void onBackPressed() {
        // While agreement is incomplete, back calls hideLoading instead of the default back
        // behaviour.
        if (!PrivacyAgreementHelper.isAllAgreed(userState)) {
            hideLoading();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void showUsage(AppUsageListEvent event) {
        if (masterCard != null) {
            masterCard.refresh(event);
        }
        if (presenter != null) {
            // Tells the presenter that app usage data has arrived.
            presenter.setAppUsageFallback(true);
        }
    }

    @Override
    public void showLimit(TimeLimitEvent event) {
        if (otherCard != null) {
            otherCard.refresh(event);
        }
        if (presenter != null) {
            // Tells the presenter that phone usage data has arrived.
            presenter.setPhoneUsageFallback(true);
        }
    }

    @Override
    public void showLimitUsage(TimeLimitEvent limitEvent, AppUsageListEvent usageEvent) {
        showLimit(limitEvent);
        showUsage(usageEvent);
    }
}
