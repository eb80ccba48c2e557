/*
 * Drives the login screen through sign-in and initial data loading, using sticky EventBus events.
 * startLogin shows progress; onLoginCallback sets loginSucceeded on success and requests the
 * member list once, or shows the failure code after at least one second. StatusEvent codes then
 * drive loading: 0 starts card and strategy loads, 1 to 4 count down AccountLoginClient's pending
 * tasks, and -1 finishes directly. finishLoading opens the main screen only once, and only while
 * registered (between start and stop) after login succeeded; delayFinishLoading retries it after
 * three seconds. Both handlers remove their sticky event after handling it, so it is not delivered
 * again.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.os.Handler;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.view.ScreenView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 荣耀登录的Presenter
 *
 */
public class HwAccountLoginPresenter extends BasePresenter {
    private ScreenView view;

    // 加载是否已结束
    private boolean loadingFinished = false;

    // 是否已注册
    private boolean registered = false;

    // 是否登录成功
    private boolean loginSucceeded = false;

    // 是否已同步账号信息
    private boolean accountSynced = false;

    // 登录开始时间戳
    private long startTime;

    /**
     * HwAccountLoginPresenter构造函数
     *
     * @param view ScreenView
     */
    public HwAccountLoginPresenter(ScreenView view) {
        this.view = view;
    }

    /**
     * The guard lets several paths call this (count reaching zero, code -1, the delayed retry):
     * calls before login success, after stop, or after the first completion return silently.
     */
    private void finishLoading() {
        Logger2.info("HwAccountLoginPresenter", "finishLoadingTasks");
        if (loadingFinished || !registered || !loginSucceeded) {
            return;
        }
        Logger2.info("HwAccountLoginPresenter", "finishLoadingTasks -> load success");
        view.showLoginSuccess();
        view.openMainScreen();
        loadingFinished = true;
        view.hideLoading();
    }

    /**
     * registered is reset here and set only in start(); finishLoading requires it to be true.
     */
    @Override
    public void stop() {
        Logger2.debug("HwAccountLoginPresenter", "unregister called");
        super.stop();
        // Once reset, a delayed finishLoading still pending from delayFinishLoading returns
        // without opening the main screen.
        registered = false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void start() {
        Logger2.debug("HwAccountLoginPresenter", "register called");
        super.start();
        registered = true;
    }

    /**
     * 延迟结束loading页面
     */
    public void delayFinishLoading() {
        // The Handler uses the calling thread's Looper; after 3000 ms finishLoading runs, still
        // subject to its guard.
        new Handler().postDelayed(() -> {
            finishLoading();
        }, 3_000);
    }

    /**
     * Sticky delivery hands over an event posted before registration as soon as the presenter
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadDataCallBack(StatusEvent event) {
        if (event != null) {
            switch (event.getValue()) {
                case 0:
                    // Bind info loaded starts two further loads, whose completions arrive as later
                    // codes.
                    onBindInfoLoaded();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // Each of codes 1 to 4 marks one finished task. Example: pending 2, code 1
                    // leaves 1, code 3 leaves 0 and calls finishLoading.
                    AccountLoginClient.getInstance().decrementPendingCount();
                    Logger2.debug("HwAccountLoginPresenter",
                            "onLoadDataCallBack -> task num:"
                                    + AccountLoginClient.getInstance().getPendingCount() + ", code:"
                                    + event.getValue());
                    if (AccountLoginClient.getInstance().getPendingCount() == 0) {
                        finishLoading();
                    }
                    break;
                case -1:
                    // Finishes without touching the pending count; still needs login success and
                    // registration.
                    finishLoading();
                    break;
                default:
                    Logger2.error("HwAccountLoginPresenter",
                            "onLoadDataCallBack -> get unknown code:" + event.getValue());
            }
        }
        // Removed for every event, including null and unknown codes.
        EventBusHelper.removeSticky(StatusEvent.class);
    }

    private void onBindInfoLoaded() {
        Logger2.info("HwAccountLoginPresenter", "loadBindInfoSuccess -> load success");
        AccountLoginClient.getInstance().startLoadCardInfo();
        AccountLoginClient.getInstance().startLoadStrategyInfo();
    }

    private void cancelLoading() {
        if (view != null) {
            // Reached through the runnable that startLogin hands to AccountLoginClient; skipped
            // when view is null.
            view.lockScreen();
        }
    }

    /**
     * 开始登录操作
     *
     */
    public void startLogin() {
        // Recorded so onLoginFail can keep the progress visible for at least one second.
        startTime = System.currentTimeMillis();
        view.showLoginProgress();
        AccountLoginClient.getInstance().postRunnable(() -> {
            cancelLoading();
        });
    }

    /**
     * 请求登录的回调方法
     *
     * @param event 请求登录的回调
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginCallback(AccountStateEvent event) {
        if (event == null) {
            Logger2.error("HwAccountLoginPresenter", "onLoginCallback event is null");
            return;
        }

        // Any state other than SUCCESS is handled as a failure with the event's code.
        if (event.getState() == AccountStateEvent.LoginState.SUCCESS) {
            Logger2.info("HwAccountLoginPresenter", "onLoginCallback -> login success");
            onLoginSuccess();
        } else {
            Logger2.warn("HwAccountLoginPresenter", "onLoginCallback -> login fail");
            onLoginFail(event.getCode());
        }
        EventBusHelper.removeSticky(AccountStateEvent.class);
    }

    private void onLoginFail(int code) {
        long currentTime = System.currentTimeMillis();
        // Example: a failure 300 ms after start hides progress and shows the message 700 ms later;
        // a failure after 1,500 ms shows it at once.
        long diff = currentTime - startTime;
        final int minTime = 1_000;
        if (diff < minTime) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.hideProgress();
                    view.showFailMsg(code);
                }
            }, minTime - diff);
        } else {
            view.hideProgress();
            view.showFailMsg(code);
        }
    }

    private void onLoginSuccess() {
        Logger2.debug("HwAccountLoginPresenter", "loginSuccess -> login success");
        view.hideProgress();
        loginSucceeded = true;
        // The member list is requested once per presenter, even if a success event arrives again.
        if (!accountSynced) {
            // 登陆成功后同步账号信息
            AccountLoginClient.getInstance().requestMembersList();
            accountSynced = true;
        }
    }
}
