/*
 * Checks the signed-in account in the background and reacts to the result that comes back over the
 * event bus. checkAccountStatus starts a login by user id through HwAccountHelper, and the outcome
 * later arrives on the main thread as an AccountStateEvent in loginCallback. A successful login
 * that carries account info refreshes the stored access token. If that account differs from the
 * stored one, the stored state is cleared, the view shows an error and an AccountInfoEvent is
 * broadcast. Any other state, or a success without account info, clears the state, shows the error
 * view and reports a fixed code.
 */
package com.hihonor.parentcontrol.parent.presenter;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.HwAccountHelper;
import com.hihonor.parentcontrol.parent.event.AccountInfoEvent;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.view.BaseView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号自动校验的Presenter
 */
public class AccountAutoCheckPresenter extends BasePresenter {
    private static final String TAG = "AccountAutoCheckPresenter";
    private BaseView view;

    public AccountAutoCheckPresenter(BaseView view) {
        this.view = view;
    }

    private void notifyAccountChanged(AccountInfo accountInfo) {
        EventBusHelper.post(new AccountInfoEvent(accountInfo));
    }

    /**
     * Shared end path for a failed or ended login. It clears the stored account state, switches
     * the view to its error state, stops the loading indicator and then reports the code.
     */
    private void finishAllActivities() {
        AccountLoginClient.getInstance().clearAccountState();
        view.showError();
        view.hideLoading();
        ReporterUtils.reportCode(800001324);
    }

    public void checkAccountStatus() {
        Logger2.debug(TAG, "start checkAccountStatus");
        // The false argument goes to HwAccountHelper's constructor. Nothing is returned here; the
        // result comes back later as an AccountStateEvent handled by loginCallback.
        HwAccountHelper accountHelper = new HwAccountHelper(false);
        accountHelper.loginByUserId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCallback(AccountStateEvent event) {
        if (event == null) {
            Logger2.error(TAG, "loginCallback -> get null event");
            return;
        }
        if (event.getState() == AccountStateEvent.LoginState.SUCCESS) {
            if (event.getAccountInfo() == null) {
                Logger2.error(TAG, "loginCallback -> accountInfo is null");
                finishAllActivities();
                return;
            }
            // The token is stored before the account comparison, so it is refreshed even when the
            // account turns out to be unchanged.
            AccountLoginClient.getInstance()
                .updateAccessToken(event.getAccountInfo().getAccessToken());
            // When the account is unchanged nothing else happens, and the view's loading state is
            // left as it is.
            if (AccountLoginClient.getInstance().isAccountChanged(event.getAccountInfo())) {
                Logger2.debug(TAG, "loginCallback -> account changed, reloadHomeActivity");
                AccountLoginClient.getInstance().clearAccountState();
                view.showError();
                view.hideLoading();

                Logger2.debug(TAG, "loginCallback -> account changed, notify");
                // Posted only after the stored state has been cleared and the view has been
                // switched to its error state.
                notifyAccountChanged(event.getAccountInfo());
            }
        } else {
            Logger2.debug(TAG, "loginCallback -> account exit, finishAllActivity");
            finishAllActivities();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
