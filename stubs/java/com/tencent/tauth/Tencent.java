/*
 * Stand-in for the QQ share SDK's Tencent entry point: the SDK can't be had, so sharing hands the
 * local image to the QQ app (com.tencent.mobileqq) with a plain ACTION_SEND intent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

import java.io.File;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // context is ignored here.
        return new Tencent(appId);
    }

    /** Sends the image at SHARE_TO_QQ_IMAGE_LOCAL_URL to QQ; onError when QQ is not installed. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (!isInstalled(activity, QQ_PACKAGE)) {
            listener.onError(new UiError(-1, "QQ is not installed"));
            return;
        }
        if (path == null) {
            listener.onError(new UiError(-2, "no image to share"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra("appId", appId);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-3, "QQ can't receive images"));
            return;
        }
        // The real SDK reports completion only after QQ returns; this fires as soon as the intent
        // starts and passes params back.
        listener.onComplete(params);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
