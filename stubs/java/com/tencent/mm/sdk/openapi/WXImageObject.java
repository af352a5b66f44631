/*
 * Stand-in for the WeChat SDK's WXImageObject (the WeChat SDK can't be had; see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
