/*
 * Shows and edits the web domain blacklist of the account last selected in shared preferences, and
 * keeps the server copy in step with the local one. onCreate calls initData to read the ids, the
 * stored send result and load state, and a snapshot of the local domains; it then asks the server
 * for the list unless the load state is 0, and places a WebBlacklistFragment that renders the
 * local list. A domain added through the dialog is checked, saved locally and handed to
 * generateStrategy, which sends the whole list only when it differs from the snapshot or the last
 * stored send failed. The send callback writes 0 or 1 into the strategy state table, and
 * updateButtonsVisibility swaps the bottom actions to follow the fragment's delete mode and
 * selection.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.data.StrategyStateTable;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.datastructure.BlackUrlsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BlackUrlsPdu;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.ui.fragment.WebBlacklistFragment;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwedittext.widget.HwErrorTipTextLayout;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the single click listener for the five bottom action layouts bound in showLoading.
 */
public class WebBlacklistActivity extends ControllerActivity implements View.OnClickListener {
    private static final String TAG = "WebBlacklistActivity";

    private Context mContext;

    /**
     * Read from the "my_last_selected_account" preference; it is the account used for every query,
     * send, local read and state record.
     */
    private String mSelectedAccountId;

    private String mUserId;

    private String mDeviceId;

    /**
     * Snapshot of the domains last loaded, sent or read at start, against which generateStrategy
     * decides whether a send is needed.
     */
    private List<String> mBlackUrls;

    /**
     * Starts at -1 and is replaced in initData by the stored "blackUrls" send result. It is read
     * only there, so a send result that arrives later does not change it while this activity
     * lives.
     */
    private int mStrategyLoad = -1;

    /**
     * Cached load state for "blackUrls"; requestStrategy skips the server query only when it is 0,
     * so -1 and any other value trigger a query.
     */
    private int mStrategyRequest  = -1;

    private WebBlacklistFragment mFragment;

    private LinearLayout mActionAddLayout;

    private LinearLayout mActionEnterDeleteLayout;

    private LinearLayout mActionSelectAppsLayout;

    private LinearLayout mActionUnSelectAppsLayout;

    private LinearLayout mActionDeleteAppLayout;

    /**
     * Set anew each time showAddDialog opens a dialog; the positive button listener and
     * addBlackUrl use it to show errors in the open dialog.
     */
    private HwErrorTipTextLayout mErrorTipTextLayout;

    private HwEditText mInputEditText;

    /**
     * Result of the server query. A null list only reloads the fragment from local data. Otherwise
     * only the first strategy typed "blackUrls" is applied, on the thread that delivered the
     * response, before the snapshot and list refresh.
     */
    private StrategyCallback mOnGetBlackUrls = new StrategyCallback() {
        @Override
        public void onStrategiesLoaded(List<StrategyInfo> list, String traceId) {
            if (list == null) {
                Logger2.warn(TAG, "onResponse -> null info");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFragment.reloadData();
                    }
                });
                return;
            }
            StrategyLoadHelper strategyLoadHelper = new StrategyLoadHelper(mUserId, mSelectedAccountId,
                    WebBlacklistActivity.this);
            for (StrategyInfo info : list) {
                if ("blackUrls".equals(info.getStrategyType())) {
                    strategyLoadHelper.applyStrategy(info);
                    break;
                }
            }
            // Routed through runOnUiThread so the refresh runs on the main thread whichever thread
            // delivers the response. The loaded list becomes the snapshot generateStrategy compares
            // against.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBlackUrls = BrowserUtils.getDomainNames(mUserId, mSelectedAccountId);
                    mFragment.reloadData();
                }
            });
        }

        // Only logs the error code; neither the fragment nor the snapshot is refreshed on this
        // path.
        @Override
        public void onStrategyCount(int errorCode, String traceId) {
            Logger2.warn(TAG, "mOnGetBlackUrls -> error:" + errorCode);
        }
    };

    /**
     * Send callback: returns true only for code 0. It stores 0 for success and 1 for any other
     * code, and initData reads this value back into mStrategyLoad the next time the screen opens.
     */
    private IntPredicate mStrategyGenerateCallback = new IntPredicate() {
        @Override
        public boolean matches(int resultCode) {
            if (resultCode == 0) {
                Logger2.debug(TAG, "generate strategy success");
                StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(mUserId, mSelectedAccountId,
                        mDeviceId, "blackUrls", 0));
                return true;
            }
            Logger2.debug(TAG, "generate strategy fail");
            StrategyStateDbHelper.getInstance().insertOrUpdate(new StrategyStateTable(mUserId, mSelectedAccountId,
                    mDeviceId, "blackUrls", 1));
            return false;
        }
    };

    /**
     * Reads the current local domains, builds a BlackUrlsInfo whose head carries the account, user
     * and device ids, wraps it in a BlackUrlsPdu and sends it with a fresh trace id, the result
     * going to mStrategyGenerateCallback.
     */
    private void generateStrategy() {
        List<String> urls = BrowserUtils.getDomainNames(mUserId, mSelectedAccountId);
        // A stored load result of 1, the value mStrategyGenerateCallback records when sending
        // fails, forces a resend even if the list is unchanged. Otherwise nothing is sent unless
        // the domains differ from the snapshot, taken in initData and moved to each list sent or
        // loaded.
        if (mStrategyLoad != 1 && !hasStrategyChanged(urls)) {
            Logger2.debug(TAG, "generateStrategy -> no change : " + mStrategyLoad);
            return;
        }
        // The snapshot moves before the send result is known. A failed send is therefore repeated
        // by a later call in this activity only if mStrategyLoad was already 1 or the list changes
        // again.
        mBlackUrls = urls;
        BlackUrlsInfo blackUrlsInfo = new BlackUrlsInfo();
        blackUrlsInfo.setBlackUrlList(urls);
        blackUrlsInfo.initStrategyHead(mSelectedAccountId, mUserId, mDeviceId);
        BlackUrlsPdu blackUrlsPdu = new BlackUrlsPdu();
        blackUrlsPdu.setBlackUrlsInfo(blackUrlsInfo);
        Logger2.debug(TAG, "generateStrategy -> " + blackUrlsPdu.toString());

        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(mSelectedAccountId, blackUrlsPdu,
                mStrategyGenerateCallback, true, traceId);
    }

    private void initData() {
        mSelectedAccountId = SharedPreferencesUtils.getStringValue(this,
                "my_last_selected_account");
        AccountInfo info = AccountLoginClient.getInstance().getAccountInfo();
        if (info != null) {
            mUserId = info.getUserId();
            mDeviceId = info.getDeviceId();
        }
        mStrategyLoad = StrategyStateDbHelper.getInstance().getStrategyResult(mUserId, mSelectedAccountId,
                "blackUrls");
        mStrategyRequest = StrategyRequestClient.getInstance().getStrategyLoadCache(
                mSelectedAccountId, "blackUrls");
        mBlackUrls = BrowserUtils.getDomainNames(mUserId, mSelectedAccountId);
        Logger2.debug(TAG, "initData -> mStrategyLoad:" + mStrategyLoad + " ,mStrategyLoad:"
                + mStrategyRequest);
    }

    /**
     * Order-insensitive compare: true when there is no snapshot, the sizes differ, or any new
     * domain is missing from the snapshot. Example: snapshot [a.com, b.com] against [b.com, a.com]
     * gives false; against [a.com, c.com] gives true at c.com. List.contains makes it quadratic in
     * the list size.
     */
    private boolean hasStrategyChanged(List<String> newUrls) {
        if (mBlackUrls == null || mBlackUrls.size() != newUrls.size()) {
            return true;
        }
        for (String url : newUrls) {
            if (!mBlackUrls.contains(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With displayVis true, display is shown and hide is gone; with false the two swap. It is used
     * to show either select-all or deselect-all, never both.
     */
    private void toggleVisibility(ViewGroup hide, ViewGroup display, boolean displayVis) {
        if (displayVis) {
            hide.setVisibility(View.GONE);
            display.setVisibility(View.VISIBLE);
        } else {
            hide.setVisibility(View.VISIBLE);
            display.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the outcome of an add attempt under one event. The codes used in this class are 0
     * saved, 1 rejected input, 2 duplicate, 3 list full and 4 save failed.
     */
    private void reportStatus(int status) {
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        map.put("status", String.valueOf(status));
        ReporterUtils.reportMap(800001244, map);
    }

    private void requestStrategy() {
        Logger2.debug(TAG, "requestStrategy -> strategy state:" + mStrategyRequest);
        if (mStrategyRequest == 0) {
            Logger2.debug(TAG, "requestStrategy -> from local");
        } else {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
            StrategyRequestClient.getInstance().queryStrategy(mSelectedAccountId,
                    "blackUrls", traceId, mOnGetBlackUrls);
        }
    }

    /**
     * Builds the manual-add dialog, taking the error tip layout and its edit text from the
     * inflated view. The cancel button only reports an event; the confirm button is given a null
     * listener here so it can be replaced below.
     */
    private void showAddDialog() {
        View view = getLayoutInflater().inflate(R.layout.add_blacklist_dialog,
                new LinearLayout(mContext), false);
        View errorLayout = view.findViewById(R.id.layout_error_tip);
        if (errorLayout instanceof HwErrorTipTextLayout) {
            mErrorTipTextLayout = (HwErrorTipTextLayout) errorLayout;
        }
        mInputEditText = (HwEditText) mErrorTipTextLayout.getEditText();
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.web_manully_add)
                .setView(view)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterUtils.reportCode(800001245);
                    }
                })
                .setPositiveButton(R.string.btn_confirm, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // show() must come first because AlertDialog creates its buttons only then. Replacing the
        // listener after show() keeps the dialog open on confirm, so errors can be shown in place
        // and addBlackUrl decides when to dismiss it.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = mInputEditText.getText().toString();
                        // Input that fails BrowserUtils.isTrustedUrl leaves the dialog open with
                        // an error and reports status 1.
                        if (BrowserUtils.isTrustedUrl(url)) {
                            addBlackUrl(dialog, url);
                        } else {
                            mErrorTipTextLayout.setError(getText(R.string.web_input_error));
                            reportStatus(1);
                        }
                    }
                });
        ReporterUtils.reportCode(800001243);
    }

    /**
     * Adds one domain typed by the user. The input is lowercased with Locale.ENGLISH so the device
     * locale cannot change the casing, then reduced to its domain. It is checked against the
     * stored list, saved locally, and on success shown in the list and pushed to the server.
     */
    private void addBlackUrl(AlertDialog dialog, String urlStr) {
        String newUrl = BrowserUtils.getDomainName(urlStr.toLowerCase(Locale.ENGLISH));
        List<String> set = BrowserUtils.getDomainNames(mUserId, mSelectedAccountId);
        // An empty stored list can neither hold a duplicate nor reach the limit, so both checks
        // are skipped.
        if (set.size() > 0) {
            if (set.contains(newUrl)) {
                mErrorTipTextLayout.setError(getText(R.string.web_input_same_error));
                reportStatus(2);
                return;
            }
            // The limit is checked after the duplicate test, so entering an existing domain on a
            // full list shows the duplicate error and not the limit dialog. At 1000 or more stored
            // domains, an info dialog opens whose two buttons only close it, and the add dialog is
            // closed.
            if (set.size() >= 1000) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.web_tips)
                        .setMessage(R.string.web_tips_content)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                reportStatus(3);
                return;
            }
        }
        // A one-element set is saved, so the plural toast always gets a count of 1.
        HashSet<String> domains = new HashSet<>(0);
        domains.add(newUrl);
        if (BrowserUtils.saveDomains(mUserId, mSelectedAccountId, domains)) {
            Toast.makeText(mContext, mContext.getResources().getQuantityString(
                    R.plurals.web_add_blacklist_success, domains.size(), domains.size()),
                    Toast.LENGTH_SHORT).show();
            mFragment.reloadData();
            reportStatus(0);
            generateStrategy();
        } else {
            reportStatus(4);
        }
        // The add dialog closes after a save whether it succeeded or not; only the duplicate and
        // invalid-input paths keep it open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the layout and binds the five action layouts. updateButtonsVisibility and onClick rely
     * on these fields being set here.
     */
    @Override
    public void showLoading() {
        setContentView(R.layout.activity_web_blacklist);
        mActionAddLayout = (LinearLayout) findViewById(R.id.action_add_app);
        mActionEnterDeleteLayout = (LinearLayout) findViewById(R.id.action_enter_delete);
        mActionSelectAppsLayout = (LinearLayout) findViewById(R.id.action_select_app);
        mActionUnSelectAppsLayout = (LinearLayout) findViewById(R.id.action_un_select_app);
        mActionDeleteAppLayout = (LinearLayout) findViewById(R.id.action_delete_app);
        mActionAddLayout.setOnClickListener(this);
        mActionEnterDeleteLayout.setOnClickListener(this);
        mActionSelectAppsLayout.setOnClickListener(this);
        mActionUnSelectAppsLayout.setOnClickListener(this);
        mActionDeleteAppLayout.setOnClickListener(this);
    }

    /**
     * Public entry point to the private generateStrategy with the same change check, so a call
     * with an unchanged list and a stored result other than 1 sends nothing.
     */
    public void regenerateStrategy() {
        generateStrategy();
    }

    public void initActionBar() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setTitle(R.string.web_blacklist_title);
            ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    /**
     * In delete mode with items, add and enter-delete are hidden and delete is shown. Select-all
     * swaps with deselect-all when everything is checked, and delete is disabled and dimmed to 0.5
     * alpha while nothing is checked. In delete mode without items, all five actions are hidden.
     * Outside delete mode, add is always shown and enter-delete only when the list has items.
     */
    public void updateButtonsVisibility() {
        if (null == mFragment) {
            return;
        }
        boolean isEdit = mFragment.isDeleteMode();
        boolean isSelectedAll = mFragment.isAllSelected();
        if (isEdit) {
            mActionEnterDeleteLayout.setVisibility(View.GONE);
            mActionAddLayout.setVisibility(View.GONE);
            if (mFragment.hasItems()) {
                mActionDeleteAppLayout.setVisibility(View.VISIBLE);
                toggleVisibility(mActionSelectAppsLayout, mActionUnSelectAppsLayout, isSelectedAll);
                // isNoneSelected is true while no row is checked.
                boolean isDeleteBtnEnable = mFragment.isNoneSelected();
                mActionDeleteAppLayout.setEnabled(!isDeleteBtnEnable);
                mActionDeleteAppLayout.setAlpha(isDeleteBtnEnable ? 0.5f : 1.0f);
            } else {
                mActionSelectAppsLayout.setVisibility(View.GONE);
                mActionUnSelectAppsLayout.setVisibility(View.GONE);
                mActionDeleteAppLayout.setVisibility(View.GONE);
            }
        } else {
            boolean show = mFragment.hasItems();
            mActionEnterDeleteLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            mActionAddLayout.setVisibility(View.VISIBLE);
            mActionSelectAppsLayout.setVisibility(View.GONE);
            mActionUnSelectAppsLayout.setVisibility(View.GONE);
            mActionDeleteAppLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK reloads the list; other results are passed to the
        // superclass and ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK
                && mFragment != null) {
            mFragment.reloadData();
        }
    }

    @Override
    public void onBackPressed() {
        // While in delete mode, back leaves that mode and keeps the screen open; each branch
        // reports a different event code.
        if (mFragment != null && mFragment.isDeleteMode()) {
            ReporterUtils.reportCode(800001320);
            mFragment.exitDeleteMode();
        } else {
            ReporterUtils.reportCode(800001242);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each click by view id; every fragment action is skipped while no fragment is set.
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_add_app:
                showAddDialog();
                break;
            case R.id.action_enter_delete:
                if (mFragment != null) {
                    mFragment.enterDeleteMode();
                }
                break;
            case R.id.action_select_app:
                if (mFragment != null) {
                    mFragment.selectAllItems();
                }
                break;
            case R.id.action_un_select_app:
                if (mFragment != null) {
                    mFragment.deselectAllItems();
                }
                break;
            case R.id.action_delete_app:
                if (mFragment != null) {
                    // Deletes the checked rows, then leaves delete mode.
                    mFragment.handleDeleteCancel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        // initData must run before requestStrategy, which needs the account id and
        // mStrategyRequest, and before the fragment is created from the user and account ids.
        initData();
        // 请求该账号对应黑名单数据
        requestStrategy();
        if (mFragment == null) {
            mFragment = WebBlacklistFragment.newInstance(mUserId, mSelectedAccountId);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment replaces whatever is in R.id.content, tagged with its simple class name.
        transaction.replace(R.id.content, mFragment, WebBlacklistFragment.class.getSimpleName());
        transaction.commit();
        initActionBar();
        ReporterUtils.reportCode(800001241);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the actions match the fragment state after returning from
        // elsewhere.
        updateButtonsVisibility();
    }

    // The requested theme is ignored; the shared theme is applied unless none is available.
    @Override
    public void setTheme(int resId) {
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.INVALID_THEME_ID) {
            super.setTheme(themeId);
        }
    }
}
