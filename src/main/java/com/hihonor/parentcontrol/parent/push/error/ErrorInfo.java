package com.hihonor.parentcontrol.parent.push.error;

import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * Error code together with the related user id.
 *
 */
public class ErrorInfo {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int errorCode = 0;

    private String userId;

    /**
     * Instantiates a new error info.
     */
    public ErrorInfo() {}

    /**
     * Get error code int.
     *
     * @return the int
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Set error code.
     *
     * @param errorCode the error code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The user id goes through StringMasker.mask, so printing this object does not show it in
        // full.
        return "error code: " + errorCode + ", usr id: " + StringMasker.mask(userId);
    }

    public ErrorInfo(int errorCode, String userId) {
        this.errorCode = errorCode;
        this.userId = userId;
    }
}
