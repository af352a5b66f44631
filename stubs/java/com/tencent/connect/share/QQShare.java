/*
 * Stand-in for the QQ share SDK's QQShare keys (the QQ SDK can't be had; see com.tencent.tauth.Tencent).
 */
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "image_local_url";
    public static final String SHARE_TO_QQ_APP_NAME = "app_name";
    public static final String SHARE_TO_QQ_KEY_TYPE = "share_type";
    /**
     * The real QQ SDK uses 5 here.
     */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 1;
}
