package compat;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Callback of the account app's older (compat) AIDL service. It is app.AccountCallback without
 * stringResult and preLoginCodeResult. Callers subclass {@link Stub}.
 */
public interface CompatCallback {
    void logoutResult(int retCode) throws RemoteException;

    void getQrContentResult(int retCode, String content) throws RemoteException;

    void loginResult(int retCode, Bundle bundle) throws RemoteException;

    void getIntentResult(int retCode, Intent intent) throws RemoteException;

    void getRealNameInfoResult(int retCode, Bundle bundle) throws RemoteException;

    void bundleResult(int retCode, Bundle bundle) throws RemoteException;

    /**
     * Base class of the callbacks handed to the compat service.
     */
    abstract class Stub implements CompatCallback {
    }
}
