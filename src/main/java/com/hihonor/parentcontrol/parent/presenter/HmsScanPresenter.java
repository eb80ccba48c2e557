/*
 * Turns QR scan results into a child-account lookup. onScanResult takes the first code that is
 * either the app-store URL (shown as invalid) or starts with the location share host;
 * onGetNewQrCode takes the text after the last slash as the encrypted user id, pauses scanning and
 * asks BindRequestClient for the child's uid, name and avatar. requestCallback then shows the
 * child info dialog, or shows an error and uses scheduleTimeout to resume scanning no sooner than
 * one second after the request began. requestStartTime links the request to that delay, and view
 * updates from the callback go through runOnUi.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.StringTripleCallback;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.scan.ScanResultCallback;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.util2.UrlConfig;
import com.hihonor.parentcontrol.parent.view.ControlView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.LinkedHashMap;

/**
 * 扫码页面的Presenter
 */
public class HmsScanPresenter extends BasePresenter implements ScanResultCallback {
    private ControlView view;

    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the presenter; it
     * only holds the delayed resume.
     */
    private Handler handler = new Handler();

    /**
     * Set when the uid request is sent; scheduleTimeout measures its minimum delay from this time.
     */
    private long requestStartTime;

    private StringTripleCallback requestCallback = new StringTripleCallback() {
        @Override
        public void onTriplet(String childUid, String name, String headImg) {
            view.runOnUi(() -> {
                view.showEmpty();
            });
            // An empty uid counts as a failure: it is reported, the error state is shown and
            // scanning resumes after the delay.
            if (TextUtils.isEmpty(childUid)) {
                reportScanError();
                view.runOnUi(() -> view.setState(R.string.scan_qrcode_error));
                scheduleTimeout(1000);
            } else {
                //main_thread.主线程执行showDialog
                showStudentInfo(childUid, name, headImg);
            }
        }

        @Override
        public void onError(int errorCode) {
            Logger2.error("HmsScanPresenter", "getStudentUsrIdByUrl onError:" + errorCode);
            view.runOnUi(() -> {
                view.showEmpty();
            });
            reportScanError();
            // An empty message only occurs when there is no app context; then the resource id from
            // getErrorResId is shown instead.
            String msg = getErrorMessage(errorCode);
            if (!TextUtils.isEmpty(msg)) {
                view.runOnUi(() -> view.showTitle(msg));
            } else {
                //main_thread.主线程执行setState
                view.runOnUi(() -> view.setState(getErrorResId(errorCode)));
            }
            scheduleTimeout(1000);
        }
    };

    /**
     * Posted by scheduleTimeout when the minimum delay has not yet passed.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            view.runOnUi(() -> {
                view.resumeScan();
            });
        }
    };

    /**
     * HmsScanPresenter构造函数
     *
     * @param view 扫码页面
     */
    public HmsScanPresenter(ControlView view) {
        this.view = view;
    }

    /**
     * 根据二维码的URL获取服务端的uid
     *
     * @param studentUsrId 请求子账号的id
     */
    private void requestStudentUid(String studentUsrId) {
        requestStartTime = System.currentTimeMillis();
        view.clearAll();
        String traceId = TraceIdGenerator.generate();
        Logger2.info("HmsScanPresenter", "beginRequestChildUid -> requestStudentUsrID traceId:" + traceId);
        BindRequestClient.getInstance()
                .requestUserId(studentUsrId,
                        traceId, requestCallback);
    }

    /**
     * 设置等待超时执行的方法, 方法执行在主线程中
     *
     * @param delay 超时时间
     */
    private void scheduleTimeout(long delay) {
        // Clearing all pending callbacks keeps at most one resume queued if two failures arrive
        // close together.
        handler.removeCallbacksAndMessages(null);
        // 保证从请求开始至少经过delay时长
        long remainingDelay = requestStartTime + delay - System.currentTimeMillis();
        if (remainingDelay <= 0) {
            //主线程
            view.runOnUi(() -> {
                view.resumeScan();
            });
        } else {
            handler.postDelayed(timeoutRunnable, remainingDelay);
        }
    }

    private String getErrorMessage(int errorCode) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        // Code 60002 gets the expired-code text; every other code gets the generic error-code
        // text.
        if (errorCode == 60002) {
            return context.getString(R.string.scan_qrcode_expir);
        } else {
            return context.getString(R.string.scan_qrcode_error_code);
        }
    }

    /**
     * 根据url解析服务端需要的加密usrid
     *
     * @param url 二维码的url
     * @return usrId 加密的usrId
     */
    private String parseEncryptedUsrId(String url) {
        String[] split = url.split("/", 15);
        String usrId = "";
        if (split.length > 1) {
            // 最后一个分隔符后面的部分是要给服务器发送的usrId
            usrId = split[split.length - 1];
        }
        Logger2.debug("HmsScanPresenter", "parseEncryptedUsrIDByURL -> get usrid: " + usrId);
        return usrId;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    private void reportScanError() {
        LinkedHashMap<String, String> map = ReporterUtils.newParams();
        // Every failure is reported with errorCode 1 under event 800001128, whatever the cause.
        map.put("errorCode", String.valueOf(1));
        ReporterUtils.reportMap(800001128, map);
    }

    @Override
    public void onScanResult(HmsScan[] hmsScans) {
        // Null or empty input is only logged; the view state does not change.
        if (hmsScans == null || hmsScans.length == 0) {
            Logger2.error("HmsScanPresenter", "dealResult get invalid params");
            return;
        }
        String shareHost = UrlConfig.getLocationShareHost();
        // Scans are checked in order and the first match returns; the null check skips codes
        // without text. When no scan matches, the error state is shown.
        for (HmsScan scan : hmsScans) {
            String url = scan.getOriginalValue();
            if ("http://appstore.huawei.com/app/YOUR_APP_ID".equals(url)) {
                showAppStoreError();
                return;
            }
            if (url != null && url.startsWith(shareHost)) {
                onGetNewQrCode(url);
                return;
            }
        }
        view.setState(R.string.scan_qrcode_error);
    }

    /**
     * 回调接口
     *
     * @param url url
     */
    public void onGetNewQrCode(String url) {
        Logger2.debug("HmsScanPresenter", "onGetNewQrCode :" + url);
        String studentUsrId = parseEncryptedUsrId(url);
        // An empty id, from a URL without a slash or with a trailing slash, shows the invalid-code
        // state and sends no request.
        if (TextUtils.isEmpty(studentUsrId)) {
            view.setState(R.string.scan_qrcode_error);
        } else if (NetworkUtil.isNetworkConnected(AppContextHolder.getAppContext())) {
            // Scanning is paused while the request is in flight; only the failure paths resume it,
            // through scheduleTimeout.
            view.showContent();
            view.pauseScan();
            requestStudentUid(studentUsrId);
        } else {
            view.setState(R.string.alert_network_not_available);
        }
    }

    /**
     * 应用市场二维码提示二维码无效
     */
    public void showAppStoreError() {
        view.setState(R.string.scan_qrcode_error);
    }

    /**
     * 显示子账号信息
     *
     * @param studentUsrId  登陆id
     * @param studentName   账号名称
     * @param studentHeadPortraitUrl 头像
     */
    public void showStudentInfo(String studentUsrId, String studentName, String studentHeadPortraitUrl) {
        //主线程
        view.runOnUi(() -> {
            view.showDialog(studentUsrId, studentName, studentHeadPortraitUrl);
        });
    }

    /**
     * Used only when getErrorMessage returned empty; 60002 maps to the expired text, like there.
     */
    private int getErrorResId(int errorCode) {
        if (errorCode == 60002) {
            return R.string.scan_qrcode_expir;
        } else {
            return R.string.scan_qrcode_error;
        }
    }
}
