/*
 * Holds an error code and message for a response; success means code 0, and the default of -1
 * makes a response whose code was never set count as failure.
 */
package com.hihonor.parentcontrol.parent.response;

public class BaseResponse {
    private String errorMessage;

    private int errorCode = -1;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "errorCode=" + errorCode +
                ", errorMessage=" + errorMessage +
                '}';
    }
}
