/*
 * Decides where the welcome screen goes next. checkPrivacyAndJump reads the privacy_agreed flag;
 * without consent it reports the flag and shows the privacy screen through view.showAll. With
 * consent it initialises GRS and calls routeToHome, which checks the network, enables push
 * auto-init, checks the HonorID version, then calls onRetry when logged in or dismiss when not.
 * Every branch ends with hideLoading.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;

import com.hihonor.framework.network.grs.GrsApi;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.view.ProgressView;
import com.hihonor.push.sdk.HonorInstanceId;

/**
 * 主界面的Presenter
 *
 */
public class HomePresenter extends BasePresenter {
    private ProgressView view;

    private Context context;

    /**
     * HomePresenter 构造函数
     *
     * @param view 主界面活动
     * @param context 上下文
     */
    public HomePresenter(ProgressView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Order matters: offline exits before push init and the version check, and an outdated version
     * shows showNone before the login state is consulted.
     */
    private void routeToHome() {
        if (!NetworkUtil.isNetworkConnected(AppContextHolder.getAppContext())) {
            view.showTip();
            view.hideLoading();
            return;
        }
        // 初始化push sdk
        HonorInstanceId.getInstance(AppContextHolder.getAppContext()).setAutoInitEnabled(true);
        // 需要版本检查
        if (CommonUtils.isHonorIdOutdated(context)) {
            view.showNone();
            view.hideLoading();
            return;
        }
        if (AccountLoginClient.getInstance().isLoggedIn()) {
            Logger2.debug("HomePresenter", "account is login, start MainActivity");
            view.onRetry();
        } else {
            Logger2.debug("HomePresenter",
                    "account is not login yet, start LoginActivity");
            view.dismiss();
        }
        view.hideLoading();
    }

    /**
     * GRS is set up with the app name and service country CN, only on the consented path and
     * before routing.
     */
    private void initGrs(Context context) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName("YOUR_GRS_APP_NAME");
        grsBaseInfo.setSerCountry("CN");
        GrsApi.grsSdkInit(context, grsBaseInfo);
    }

    /**
     * 欢迎页逻辑检查
     * 检查是否隐私过,如果有则加载grs否则不加载
     *
     */
    public void checkPrivacyAndJump() {
        // true 是否隐私同意过
        boolean privacyAgreed = SharedPreferencesUtils.getBooleanValue(AppContextHolder.getAppContext(),
                "privacy_agreed");
        SharedPreferencesUtils.getIntValueOrMinusOne(AppContextHolder.getAppContext(),
                "privacy_version_key");
        if (!privacyAgreed) {
            Logger2.info("HomePresenter", "jump() -> PrivacyActivity");
            // In this branch privacyAgreed is false, so the reported flag value is always "false".
            ReporterUtils.reportKeyValue(800001105, "flag", String.valueOf(privacyAgreed));
            // 隐私页面
            view.showAll();
            view.hideLoading();
        } else {
            initGrs(AppContextHolder.getAppContext());
            routeToHome();
        }
    }
}
