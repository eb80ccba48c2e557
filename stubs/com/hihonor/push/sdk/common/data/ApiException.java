/* Stand-in for the push SDK class ApiException (not served by any registry): a failed call with its error code. */
package com.hihonor.push.sdk.common.data;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
