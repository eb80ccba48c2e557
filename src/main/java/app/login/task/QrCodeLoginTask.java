/*
 * Asks the Honor ID app, over AIDL, for a pre-login code for a scanned QR code and hands the
 * outcome to a StringResultHandler. a() sends the app's package name and the QR code through
 * manager.d(), with a callback whose only acting method is preLoginCodeResult. That method ignores
 * replies once b.get() is true; otherwise it calls b() and maps the result code. Success goes to
 * handleSuccess and each failure goes to a(ErrorStatus). Both post to the UI thread when the
 * context is an Activity, call the handler directly otherwise, and only log when the handler is
 * null.
 */
package app.login.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.cloudservice.common.internal.StringResultHandler;
import com.hihonor.cloudservice.core.constants.HnAccountConstants;
import com.hihonor.cloudservice.honorid.api.b_2;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

import app.AccountCallback;
import app.AccountService;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class QrCodeLoginTask extends b_2 {
    private static final String TAG = "QrCodeLoginTask";

    private final String qrCode;
    /**
     * May be null; handleSuccess and a(ErrorStatus) check it before use.
     */
    private final StringResultHandler resultHandler;

    public QrCodeLoginTask(Context context, String qrCode, StringResultHandler resultHandler) {
        super(context);
        this.qrCode = qrCode;
        this.resultHandler = resultHandler;
    }

    /**
     * Creates the callback that receives the pre-login code result.
     */
    private AccountCallback createCallback() {
        // Every method except preLoginCodeResult has an empty body.
        return new AccountCallback.Stub()
        {
            public void logoutResult(int retCode) {}
            public void getRealNameInfoResult(int retCode, Bundle bundle)
            {
            }
            public void getQrContentResult(int retCode, String content) {}
            public void loginResult(int retCode, Bundle bundle) {}
            public void getIntentResult(int retCode, Intent intent) {}
            public void stringResult(int retCode, String str) {}
            public void bundleResult(int retCode, Bundle bundle) {}
            public void preLoginCodeResult(int retCode, String result)
            {
                Logger2.info("QrCodeLoginTask", "getCallback retCode:" + retCode, true);
                // When b.get() is true, the reply is only logged, so neither b() nor the handler
                // is called.
                if (QrCodeLoginTask.this.b.get()) {
                    Logger2.info("QrCodeLoginTask", "has cancelled by timeout, return directly", true);
                    return;
                }
                // b() is called before the result is mapped.
                QrCodeLoginTask.this.b();
                handlePreLoginResult(retCode, result);
            }
        };
    }



    @Override
    protected void a() {
        Logger2.info(TAG, "GetPreCodeTask execute", true);
        com.hihonor.cloudservice.honorid.api.a_2 manager = com.hihonor.cloudservice.honorid.api.a_2.a(c);
        // A null manager or a null context returns with a log only, and the handler is never
        // called.
        if (manager == null) {
            Logger2.error(TAG, "aidlClientManager is null", true);
            return;
        }
        if (c == null) {
            Logger2.error(TAG, "context is null", true);
            return;
        }
        // The caller's own package name is sent; result code 8 reports that it did not match.
        String packageName = c.getPackageName();
        try {
            AccountService qrLoginClient = manager.d();
            qrLoginClient.getPreLoginCode(packageName, qrCode, createCallback());
            return;
        } catch (RemoteException e) {
            Logger2.info(TAG, "remote exception", true);
            // b() runs first, then b(null) turns into status 39 "timeout. retry again" and is
            // delivered through a(ErrorStatus).
            b();
            b((ErrorStatus) null);
            return;
        }
    }

    @Override
    public void b(ErrorStatus errorStatus) {
        // A null status is replaced with code 39.
        if (errorStatus == null) {
            errorStatus = new ErrorStatus(39, "timeout. retry again");
        }
        Logger2.info(TAG, "timeout. retry again", true);
        a(errorStatus);
    }

    /**
     * Run the interface under the UI thread
     */
    private void notifyFinish(String resultStr) {
        // Invoked from the runOnUiThread lambda in handleSuccess; notifyError plays the same role
        // for a(ErrorStatus).
        resultHandler.onFinish(resultStr);
    }

    private void notifyError(ErrorStatus errorStatus) {
        resultHandler.onError(errorStatus);
    }

    /**
     * handle get precode result
     *
     * @param resultCode
     *            result code
     * @param preLoginCode
     *            preLogin code
     *
     */
    private void handlePreLoginResult(int resultCode, String preLoginCode) {
        // 666 is the success code. A null code returns after a log, and the handler hears nothing.
        if (666 == resultCode) {
            if (preLoginCode == null) {
                Logger2.info(TAG, "dealGetTemporarySTResult request success but result bundle is null", true);
                return;
            }
            Logger2.info(TAG, "dealGetTemporarySTResult request success", true);
            handleSuccess(preLoginCode);
        } else if (8 == resultCode) {
            Logger2.info(TAG, "dealGetTemporarySTResult call package no match", true);
            a(new ErrorStatus(44,
                "the calling app package name was not matched"));
        } else if (resultCode == 0) {
            Logger2.info(TAG, "dealPreLoginCodeResult Account has not login", true);
            a(new ErrorStatus(31, "Account has not login"));
        }else if (1 == resultCode) {
            Logger2.info(TAG, "dealPreLoginCodeResult signature invalid", true);
            a(new ErrorStatus(29, "Signature invalid"));
        } else if (2 == resultCode){
            Logger2.info(TAG, "dealPreLoginCodeResult serviceToken invalid", true);
            a(new ErrorStatus(30, "serviceToken invalid"));
        } else if (resultCode == 18){
            Logger2.info(TAG, "dealPreLoginCodeResult network unaviable", true);
            a(new ErrorStatus(5, "network unaviable"));
        } else if (resultCode == HnAccountConstants.a_2.b){
            Logger2.info(TAG, "dealPreLoginCodeResult need show ui", true);
            a(new ErrorStatus(71, preLoginCode));
        } else if (resultCode == HnAccountConstants.a_2.a) {
            Logger2.info(TAG, "dealPreLoginCodeResult param error : " + preLoginCode, true);
            a(new ErrorStatus(44, preLoginCode));
        } else if (resultCode == HnAccountConstants.a_2.c) {
            Logger2.info(TAG, "dealPreLoginCodeResult Account is subject to risk control : " + preLoginCode, true);
            a(new ErrorStatus(72, preLoginCode));
        } else if (resultCode == HnAccountConstants.a_2.d){
            Logger2.info(TAG, "dealPreLoginCodeResult No value  of qrCode , scan qrcode out time.", true);
            a(new ErrorStatus(73, "No value  of qrCode , scan qrcode out time."));
        } else {
            Logger2.info(TAG, "dealPreLoginCodeResult Other errors : " + resultCode + " ,msg :" + preLoginCode, true);
            // Unmatched codes pass through as is, so code 3 with message m yields ErrorStatus(3,
            // m).
            a(new ErrorStatus(resultCode, preLoginCode));
        }
    }

    /**
     * Notify results
     */
    protected void handleSuccess(String resultStr) {
        // The string is delivered once: on the UI thread for an Activity context, or on the
        // calling binder thread otherwise.
        if (resultHandler == null) {
            Logger2.info(TAG, "onFinish : handler is null!", true);
        } else if (c instanceof Activity) {
            ((Activity)c).runOnUiThread(() -> notifyFinish(resultStr));
        } else {
            resultHandler.onFinish(resultStr);
        }
    }

    @Override
    protected void a(ErrorStatus errorStatus) {
        // Same dispatch as handleSuccess, but it calls onError.
        if (resultHandler == null) {
            Logger2.info(TAG, "onError : handler is null!", true);
        } else if (c instanceof Activity) {
            ((Activity)c).runOnUiThread(() -> notifyError(errorStatus));
        } else {
            resultHandler.onError(errorStatus);
        }
    }

}
