/*
 * Stand-in for the QQ share SDK's UiError (the QQ SDK can't be had; see Tencent).
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
