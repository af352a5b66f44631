/*
 * Stand-in for the WeChat SDK's WXAPIFactory: the SDK can't be had, so the API it makes launches
 * WeChat (com.tencent.mm) and hands it the image file with a plain ACTION_SEND intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class WXAPIFactory {
    static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here; the real SDK uses it to verify WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only records the id; the real SDK registers the app with WeChat.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean openWXApp() {
            if (!isInstalled()) {
                return false;
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!isInstalled() || req.message == null || req.message.mediaObject == null
                    || req.message.mediaObject.imagePath == null) {
                return false;
            }
            // Unlike the real SDK, thumbData and transaction are not passed on.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WX_PACKAGE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(req.message.mediaObject.imagePath)));
            intent.putExtra("scene", req.scene);
            intent.putExtra("appId", appId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        private boolean isInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
