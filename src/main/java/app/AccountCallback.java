package app;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Callback of the account app's AIDL service ({@link AccountService}). Callers subclass
 * {@link Stub} and implement every method.
 */
public interface AccountCallback {
    void logoutResult(int retCode) throws RemoteException;

    void getQrContentResult(int retCode, String content) throws RemoteException;

    void loginResult(int retCode, Bundle bundle) throws RemoteException;

    void getIntentResult(int retCode, Intent intent) throws RemoteException;

    void stringResult(int retCode, String str) throws RemoteException;

    void getRealNameInfoResult(int retCode, Bundle bundle) throws RemoteException;

    void bundleResult(int retCode, Bundle bundle) throws RemoteException;

    void preLoginCodeResult(int retCode, String result) throws RemoteException;

    /**
     * Base class of the callbacks handed to {@link AccountService}.
     */
    abstract class Stub implements AccountCallback {
    }
}
