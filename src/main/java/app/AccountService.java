package app;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The account app's AIDL service as its client sees it (LoginTask, QrCodeLoginTask). Each call
 * answers through the given callback.
 */
public interface AccountService {
    /**
     * Signs in for a service; the answer comes to {@link AccountCallback#loginResult(int, Bundle)}.
     */
    void login(String serviceType, Bundle options, AccountCallback callback) throws RemoteException;

    /**
     * Asks for the pre-login code of a scanned QR code; the answer comes to
     * {@link AccountCallback#preLoginCodeResult(int, String)}.
     */
    void getPreLoginCode(String packageName, String qrCode, AccountCallback callback) throws RemoteException;
}
