/* Stand-in for the account SDK's obfuscated base task com.hihonor.cloudservice.honorid.api.b_2 (not served by any
 * registry), extended by app/login/task/LoginTask and QrCodeLoginTask. execute() (the stand-in's name for starting a
 * task) arms a time-out and runs a(). When the time-out fires first, flag b is set and b(ErrorStatus) is called with
 * null (the subclasses turn that into code 39); b() disarms it once a result came. a(ErrorStatus) and
 * a(CloudAccount[], int) pass a result to the LoginHandler on the main looper. */
package com.hihonor.cloudservice.honorid.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.common.internal.LoginHandler;
import com.hihonor.honorid.core.helper.handler.ErrorStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class b_2 {
    static final long TIMEOUT_MS = 30000L;

    protected Context c;
    protected AtomicBoolean b = new AtomicBoolean(false);
    private final LoginHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        if (b.compareAndSet(false, true)) {
            b((ErrorStatus) null);
        }
    };

    public b_2(Context context) {
        this(context, null);
    }

    public b_2(Context context, LoginHandler handler) {
        this.c = context;
        this.handler = handler;
    }

    /** Runs the task with its time-out. */
    public void execute() {
        b.set(false);
        mainHandler.postDelayed(timeout, TIMEOUT_MS);
        a();
    }

    protected abstract void a();

    /** The task timed out (or failed) with this status. */
    public void b(ErrorStatus errorStatus) {
        a(errorStatus);
    }

    /** A result came: the time-out no longer applies. */
    protected void b() {
        mainHandler.removeCallbacks(timeout);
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
