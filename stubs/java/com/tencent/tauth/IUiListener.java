/*
 * Stand-in for the QQ share SDK's IUiListener (the QQ SDK can't be had; see Tencent).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
