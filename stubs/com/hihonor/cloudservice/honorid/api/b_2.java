/* Stand-in for the account SDK's obfuscated base task com.hihonor.cloudservice.honorid.api.b_2 (not served by any
 * registry), extended by app/login/task/LoginTask and QrCodeLoginTask: a() does a task's work, b() is called once a
 * result came (no time-out is armed: nothing in the project starts a task). b(ErrorStatus) reports a failure;
 * a(ErrorStatus) and a(CloudAccount[], int) pass a result to the LoginHandler on the main looper. */
package com.hihonor.cloudservice.honorid.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.common.internal.LoginHandler;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class b_2 {
    protected Context c;
    protected AtomicBoolean b = new AtomicBoolean(false);
    private final LoginHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public b_2(Context context) {
        this(context, null);
    }

    public b_2(Context context, LoginHandler handler) {
        this.c = context;
        this.handler = handler;
    }

    protected abstract void a();

    /** The task timed out (or failed) with this status. */
    public void b(ErrorStatus errorStatus) {
        a(errorStatus);
    }

    /** A result came. */
    protected void b() {
    }

    protected void a(ErrorStatus errorStatus) {
        if (handler != null) {
            mainHandler.post(() -> handler.onError(errorStatus));
        }
    }

    protected void a(CloudAccount[] accounts, int index) {
        if (handler != null) {
            mainHandler.post(() -> handler.onLogin(accounts, index));
        }
    }
}
