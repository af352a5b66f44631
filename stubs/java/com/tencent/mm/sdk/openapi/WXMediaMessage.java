/*
 * Stand-in for the WeChat SDK's WXMediaMessage (the WeChat SDK can't be had; see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
