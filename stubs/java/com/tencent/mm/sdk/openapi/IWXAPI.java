/*
 * Stand-in for the WeChat SDK's IWXAPI (the WeChat SDK can't be had; see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Launches WeChat; false when it is not installed. */
    boolean openWXApp();

    /** Hands the request's image to WeChat; false when it is not installed. */
    boolean sendReq(SendMessageToWX.Req req);
}
