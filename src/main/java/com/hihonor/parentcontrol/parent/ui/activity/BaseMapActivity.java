/*
 * An abstract activity base that places a subclass's layout inside a shared base layout with a
 * toolbar and a network-error banner, and ties account and login checks to the activity lifecycle.
 * onCreate sets window flags and creates the presenters, then calls onInitialize for subclasses.
 * setContentView inflates the base layout, binds one of two toolbar types chosen by
 * VersionCompat.isUseNewApi(), adds the subclass view and wires the banner. onResume registers the
 * connectivity receiver and starts the login checker and account monitor, and onPause unregisters
 * the receiver and stops the monitor. Three overridable hooks switch these parts off per page.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.presenter.AccountAutoCheckPresenter;
import com.hihonor.parentcontrol.parent.presenter.FinishCalledPresenter;
import com.hihonor.parentcontrol.parent.presenter.LauncherPresenter;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.startup.AppInitializer;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseActivity;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;

public abstract class BaseMapActivity extends BaseActivity {
    /**
     * Any broadcast with a non-null action refreshes the banner from the current connection state;
     * it is registered only for CONNECTIVITY_ACTION, in onResume.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                updateNetErrorLayout();
            } else {
                Logger2.error("BaseActivity", "action is null!");
            }
        }
    };

    /**
     * Runs last in setContentView, after the base layout is in place, so the banner view can be
     * found. It is made visible only if offline right now, otherwise it keeps the layout's own
     * visibility until the receiver updates it. Tapping it opens the system Settings screen.
     */
    private void setupNetErrorLayout() {
        netErrorLayout = (RelativeLayout) findViewById(R.id.net_error_layout);
        if (!NetworkUtil.isNetworkConnected(this)) {
            netErrorLayout.setVisibility(View.VISIBLE);
        }
        netErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }

    private void setupSystemUi() {
        // OR-ing with the current flags keeps any already set on the decor view while adding
        // stable layout and immersive mode.
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        enableCutoutMode();
        DisplaySafeUtils.setDisplaySideMode(this);
    }

    private void applyStatusBarStyle() {
        DisplaySafeUtils.fitRingSafeInsets(this);
    }

    /**
     * Both branches do the same work on different toolbar types, and each dereferences its toolbar
     * field, so this must run only after setContentView has looked that toolbar up. Calling
     * setTitle(getTitle()) after setActionBar copies the activity title into the new action bar,
     * because the overridden setTitle writes only there.
     */
    private void initToolbar() {
        if (VersionCompat.isUseNewApi()) {
            setActionBar(honorToolbar);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            CharSequence title = getTitle();
            if (title != null) {
                setTitle(title);
            }

            honorToolbar.setNavigationIcon(R.drawable.ic_public_back);
            honorToolbar.setNavigationOnClickListener(v -> onBackPressed());
        } else {
            setActionBar(oldToolbar);
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            CharSequence title = getTitle();
            if (title != null) {
                setTitle(title);
            }

            oldToolbar.setNavigationIcon(R.drawable.ic_public_back);
            oldToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    private void registerConnectivityReceiver() {
        Logger2.debug("BaseActivity", "registerConnectivityChangedReceiver begin.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void enableCutoutMode() {
        // The cutout field exists only from API 28, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; onPause calls this under the
     * same isReceiverEnabled check that onResume used to register it, keeping the calls paired.
     */
    private void unregisterConnectivityReceiver() {
        Logger2.debug("BaseActivity", "unRegisterConnectivityChangedReceiver begin.");
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * loginChecker and networkMonitor stay null when their hooks return false, and onResume and
     * onPause touch them only under the same hooks, so a hook's answer must not change after
     * onCreate. lifecycleHelper is always created and started here and stopped in onDestroy.
     */
    private void initComponents() {
        if (isLoginCheckEnabled()) {
            loginChecker = new LauncherPresenter(new AppInitializer());
        }

        if (isNetworkCheckEnabled()) {
            networkMonitor = new AccountAutoCheckPresenter(this);
        }

        lifecycleHelper = new FinishCalledPresenter(this);
        lifecycleHelper.start();
    }

    /**
     * Shows or hides the network error prompt depending on connectivity.
     */
    protected void updateNetErrorLayout() {
        // The banner stays null when the page never went through the overridden setContentView,
        // for example when it used setContentViewDirect, yet the receiver may still call this.
        if (netErrorLayout == null) {
            Logger2.debug("BaseActivity", "mNetErrorLayout is null");
            return;
        }
        if (NetworkUtil.isNetworkConnected(this)) {
            netErrorLayout.setVisibility(View.GONE);
        } else {
            netErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the base layout, so no toolbar field or banner is bound; setTitle then only logs a
     * warning and updateNetErrorLayout returns early.
     */
    public void setContentViewDirect(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Shows or hides the toolbar.
     * @param visible whether the toolbar is shown
     */
    protected void setToolbarVisible(boolean visible) {
        if (VersionCompat.isUseNewApi()) {
            if (honorToolbar != null) {
                honorToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                Logger2.warn("BaseActivity", "setToolbarVisable -> mToolbar is not init, please check!");
            }
        } else {
            if (oldToolbar != null) {
                oldToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                Logger2.warn("BaseActivity", "setToolbarVisable -> mOldToolbar is not init, please check!");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes ahead of
        // super.onCreate and any setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initComponents();
        setupSystemUi();
        applyStatusBarStyle();
        // Runs last so subclass setup sees the presenters and window settings already in place.
        onInitialize();
    }

    /**
     * Called at the end of onCreate; pages that build their views here override it.
     */
    public void onInitialize() {
    }

    @Override
    public void hideLoading() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter started unconditionally in initComponents.
        lifecycleHelper.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReceiverEnabled()) {
            unregisterConnectivityReceiver();
        }
        if (isNetworkCheckEnabled()) {
            networkMonitor.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReporterUtils.reportDaily();
        // Registration repeats on every resume and is undone on every pause.
        if (isReceiverEnabled()) {
            registerConnectivityReceiver();
        }

        if (isLoginCheckEnabled()) {
            loginChecker.start(this);
        }

        if (isNetworkCheckEnabled()) {
            // The monitor is started before the account status check is requested.
            networkMonitor.start();
            networkMonitor.checkAccountStatus();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (VersionCompat.isUseNewApi()) {
            // The subclass view is inflated with baseLayout only to resolve its layout params, not
            // attached, then added with MATCH_PARENT params that replace its root's own params.
            // The toolbar is bound before the child is added, and the banner is wired last.
            super.setContentView(R.layout.base_layout);
            baseLayout = findViewById(R.id.base_layout);
            honorToolbar = findViewById(R.id.base_toolbar);
            initToolbar();
            View view = LayoutInflater.from(this).inflate(layoutResID, baseLayout, false);
            baseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setupNetErrorLayout();
        } else {
            super.setContentView(R.layout.base_layout);
            baseLayout = findViewById(R.id.base_layout);
            oldToolbar = findViewById(R.id.base_toolbar);
            initToolbar();
            View view = LayoutInflater.from(this).inflate(layoutResID, baseLayout, false);
            baseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setupNetErrorLayout();
        }

    }

    /**
     * super.setTitle is not called, so the title goes only to the toolbar. It is set through the
     * toolbar's action bar, which marks it as set, so Activity.onPostCreate does not replace it with
     * the activity label. Before setContentView binds a toolbar, this only logs a warning.
     */
    @SuppressWarnings("MissingSuperCall")
    @Override
    public void setTitle(int titleId) {
        if (VersionCompat.isUseNewApi()) {
            if (honorToolbar != null) {
                getActionBar().setTitle(titleId);
            } else {
                Logger2.warn("BaseActivity", "setTitle -> mToolbar is not init, please check!");
            }
        } else {
            if (oldToolbar != null) {
                getActionBar().setTitle(titleId);
            } else {
                Logger2.warn("BaseActivity", "setTitle -> mOldToolbar is not init, please check!");
            }
        }
    }

    @Override
    public void showError() {
        // CLEAR_TOP removes any activities above an existing HomeActivity instance so it comes to
        // the front.
        Intent intent = new Intent(AppContextHolder.getAppContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (VersionCompat.isUseNewApi()) {
            if (honorToolbar != null) {
                // Same path as the int overload; getActionBar() is reached only once a toolbar is
                // bound, which initToolbar installs as the action bar first.
                getActionBar().setTitle(title);
            } else {
                Logger2.warn("BaseActivity", "setTitle -> mToolbar is not init, please check!");
            }
        } else {
            if (oldToolbar != null) {
                getActionBar().setTitle(title);
            } else {
                Logger2.warn("BaseActivity", "setTitle -> mOldToolbar is not init, please check!");
            }
        }
    }

    /**
     * Whether the account auto check is used on this page.
     * @return Whether the account auto check is used on this page.
     */
    protected boolean isNetworkCheckEnabled() {
        // Defaults to true; a subclass returns false to skip creating, starting and stopping the
        // account monitor.
        return true;
    }

    /**
     * Whether the network broadcast receiver is enabled on the page.
     * @return Whether the network broadcast receiver is enabled on the page.
     */
    protected boolean isReceiverEnabled() {
        // Defaults to true; when false the connectivity receiver is never registered and the
        // banner is not refreshed on network changes.
        return true;
    }

    /**
     * Whether the account login check on this page is enabled.
     * @return Whether the account login check on this page is enabled.
     */
    protected boolean isLoginCheckEnabled() {
        // Defaults to true; when false no LauncherPresenter is created and no login check runs on
        // resume.
        return true;
    }

    /**
     * Parent view that receives the subclass layout inside setContentView; null if that method was
     * never called.
     */
    private ViewGroup baseLayout;                                               // Base layout

    /**
     * New navigation bar.
     */
    protected HwToolbar honorToolbar;

    /**
     * Old navigation bar.
     */
    protected huawei.android.widget.HwToolbar oldToolbar;

    protected RelativeLayout netErrorLayout;                                     // Network Exception Layout

    /**
     * Null unless isLoginCheckEnabled returned true in onCreate.
     */
    private LauncherPresenter loginChecker;

    /**
     * Null unless isNetworkCheckEnabled returned true in onCreate.
     */
    private AccountAutoCheckPresenter networkMonitor;

    /**
     * Always created in onCreate, started there and stopped in onDestroy.
     */
    private FinishCalledPresenter lifecycleHelper;
}
