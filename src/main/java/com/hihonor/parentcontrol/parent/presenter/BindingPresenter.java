package com.hihonor.parentcontrol.parent.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.event.BandingResponseEvent;
import com.hihonor.parentcontrol.parent.event.BindRequestErrorEvent;
import com.hihonor.parentcontrol.parent.event.BindSuccessEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.view.TimeLimitView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定页面业务类
 */
public class BindingPresenter extends BasePresenter {
    private static final String TAG = "BindingPresenter";

    // 3分钟
    private static final long COUNTDOWN = 3 * 60 * 1000;
    private TimeLimitView view;
    private final BindingCountdown countdownTimer;
    // 记录创建时间，早于此时间的响应事件将被丢弃
    private long startTime;

    private class BindingCountdown extends CountDownTimer {
        public BindingCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            view.setDuration(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            view.refresh();
        }
    }

    public BindingPresenter(TimeLimitView view, Context context) {
        this.view = view;
        // Built here but not started; restartCountdown starts it. Ticks once per second for three
        // minutes.
        this.countdownTimer = new BindingCountdown(COUNTDOWN, 1000L);
        // Wall-clock time compared directly with event timestamps, so those timestamps must come
        // from the same clock.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * A nonzero result posts BindRequestErrorEvent, which onRequestBindError shows as its error
     * code.
     */
    private IntPredicate bindCallback = new IntPredicate() {
        @Override
        public boolean matches(int result) {
            Logger2.info(TAG, "onResponse ->> result: " + result);
            boolean isSuccess = true;
            if (result != 0) {
                EventBusHelper.post(new BindRequestErrorEvent(result));
                isSuccess = false;
            }
            return isSuccess;
        }
    };

    /**
     * 注销倒计时
     */
    public void cancelCountdown() {
        countdownTimer.cancel();
    }

    /**
     * 发起绑定请求
     */
    public void requestBind(String requestId, String corePublicKey, String deviceName) {
        Logger2.debug(TAG, "requestBind begin");
        BindRequestClient.getInstance().bindStudent(requestId, corePublicKey, deviceName, bindCallback);
    }

    /**
     * 重启倒计时
     */
    public void restartCountdown() {
        // Cancel first so only one countdown runs, then start again from the full three minutes.
        countdownTimer.cancel();
        countdownTimer.start();
    }

    /**
     * Sticky, so a response posted before this presenter registered is still delivered. The
     * timestamp check drops responses older than this presenter. Early returns leave the sticky
     * event in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBindResponseMessage(BandingResponseEvent data) {
        if (data == null) {
            Logger2.warn(TAG, "onBindResponseMessage -> data is null");
            return;
        }
        Logger2.debug(TAG, "onBindResponseMessage -> eventTime:" + data.getTimeStamp());
        if (data.getTimeStamp() < this.startTime) {
            Logger2.warn(TAG, "onBindResponseMessage -> out fo date event");
            return;
        }
        if (!view.isValid(data.getRequestId(), data.getDeviceId())) {
            return;
        }

        int resultCode;
        int agree;
        try {
            // Both fields must be numeric or the event is dropped. Success needs a result code of
            // 0 and agree equal to 1.
            resultCode = Integer.parseInt(data.getDescription());
            agree = Integer.parseInt(data.getAgree());
        } catch (NumberFormatException e) {
            Logger2.warn(TAG, "onBindResponseMessage -> NumberFormatException");
            return;
        }
        Logger2.warn(TAG, "onBindResponseMessage -> resultCode: " + resultCode);
        if (resultCode == 0 && agree == 1) {
            if (data.getToken() != null && !"".equals(data.getToken())) {
                // Needs a token of at least six characters with a digit at index 5, which selects
                // the report code. A null or empty token skips reporting but still counts as
                // success.
                if (Integer.valueOf(data.getToken().substring(5, 6)) == 0) {
                    ReporterUtils.reportCode(800001338);
                    Log.i(TAG, "onBindResponseMessage: 绑定老人成功");
                } else if (Integer.valueOf(data.getToken().substring(5, 6)) == 1) {
                    ReporterUtils.reportCode(800001339);
                    Log.i(TAG, "onBindResponseMessage: 绑定孩子成功");
                } else {
                    Log.i(TAG, "onBindResponseMessage: 绑定异常");
                }
            }
            // Posted sticky so subscribers that register later also get the success.
            EventBusHelper.postSticky(new BindSuccessEvent(data.getRequestId()));
            view.showBindAccount(StringMasker.mask(data.getDeviceName()));
            view.showBindResult(resultCode);
        } else {
            // A result of 0 without agreement shows 200006; any nonzero result shows 3.
            if (resultCode == 0) {
                view.showBindResult(200006);
            } else {
                view.showBindResult(3);
            }
        }
        // 移除已处理的粘性事件
        EventBusHelper.removeSticky(BandingResponseEvent.class);
    }

    /**
     * 处理绑定异常
     *
     * @param event 绑定异常事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestBindError(BindRequestErrorEvent event) {
        if (event != null) {
            view.showBindResult(event.getErrorCode());
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
