/*
 * Compares a server version code with the installed one and, when the server's is newer, runs a
 * prompt, download and install flow. checkUpdate works out the local apk path and shows a confirm
 * dialog. Confirming opens a non-cancelable progress dialog and starts a thread that streams the
 * URL into that file. The thread reports through handler: progress messages update the bar, and a
 * finish message dismisses the dialog and launches the installer. The cancel button sets a
 * volatile flag that the download loop checks after each chunk.
 */
package com.ixtador.slbuiness.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ixtador.slbuiness.AppConfig;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.view.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 功能：软件自更新类--检查是否有新版本、弹出并显示下载对话框、下载安装；
 *
 */
public class UpdateManager {
    private final String updateTip = "亲，有新版本，快下载吧！";

    private Context context;//上下文;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Written on the UI thread by the cancel button and read by the download thread; volatile
     * makes the change visible across them.
     */
    private volatile Boolean cancelled = false;

    private String apkPath;       //apk文件路径;
    private Thread downloadThread = null;
    private String downloadDir = "";    //下载目录
    private String downloadUrl = "";  //下载地址
    /**
     * A percentage set by the download thread and read by the handler when msgProgress arrives.
     */
    private int progress = 0;

    private final int msgProgress = 1;
    private final int msgFinish = 2;

    /**
     * 更新处理
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgProgress:
                    progressBar.setProgress(progress);
                    break;
                case msgFinish:
                    progressDialog.dismiss();
                    installApk();  //安装apk文件
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.context = context;
        this.downloadDir = AppConfig.Paths.apkDir;
        LogUtils.log(apkPath);
    }

    /**
     * Returns true only when serverVersion is greater than the installed versionCode, and returns
     * false on NameNotFoundException. The dialog is already showing when it returns, and the flow
     * goes on through the dialog's listener.
     */
    public boolean checkUpdate(int serverVersion, String link) {
        boolean isNeedUpdate = false;

        //设置网络地址，并设置apk文件本地地址
        downloadUrl = link;
        //设置apk文件本地路径
        if (TextUtils.isEmpty(link)) {
            apkPath = downloadDir + "/" + "mall" + ".apk";
        } else {
            // Keeps the last path segment with its leading slash, so a link ending in
            // "/files/app.apk" gives downloadDir + "/app.apk". A non-empty link must contain "/",
            // or substring(-1) throws.
            apkPath = downloadDir + link.substring(link.lastIndexOf("/"),link.length());
        }

        LogUtils.log(apkPath);
        //获取当前安装版本代码
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int version = packInfo.versionCode;
            LogUtils.log(version);
            if (serverVersion > version) {
                showUpdateDialog();     //显示提示更新的对话框
                isNeedUpdate = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isNeedUpdate;
    }

    /**
     * 显示提示更新的对话框
     */

    private void showUpdateDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.show();
        confirmDialog.setTitle("发现新版本!");
        confirmDialog.setButtonTexts("下载", "以后在说");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Only the confirm button starts the download; no listener is set for the second
                // button.
                showProgressDialog();
            }
        });
    }

    /**
     * 显示“更新中...”进度条
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        View cancel = rootView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                // The download thread notices the flag only after its current read and write, then
                // closes both streams; the partial file is left at apkPath.
                cancelled = true;
            }
        });
        progressBar = rootView.findViewById(R.id.pb_update);
        builder.setView(rootView)
                .setOnKeyListener(keyListener)
                .setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
        startDownload();
    }
    /**
     * 拦截对话框的返回键
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Back events with a repeat count of 0 are consumed, and other keys are passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 开启一个线程从网络上下载新版本apk
     */
    private void startDownload() {
        // downloadThread keeps a reference to the thread that runs downloadTask.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * 下载任务，进度条的更新及下载完成安装apk文件
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server sends no length.
                int length = conn.getContentLength();
                LogUtils.log("总字节数:" + length);
                InputStream is = conn.getInputStream();

                File file = new File(downloadDir);
                if (!file.exists()) {
                    boolean result = file.mkdirs(); //创建文件
                    LogUtils.log("创建文件"+result);
                }
                File apkFile = new File(apkPath);
                FileOutputStream fos = new FileOutputStream(apkFile);
                //读取内容，并更新进度条
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    LogUtils.log("下载进度"+progress);
                    // 更新进度
                    handler.sendEmptyMessage(msgProgress);
                    // read returns -1 at end of stream, so this branch sends msgFinish once and
                    // leaves the loop before writing; the last progress message goes out first.
                    if (numread <= 0) {
                        //下载已完成
                        // 下载完成通知安装
                        handler.sendEmptyMessage(msgFinish);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    //点击取消后中止
                } while (!cancelled);
                is.close();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // On a bad URL or an I/O failure the dialog is dismissed and no install follows,
                // even though checkUpdate has already returned true.
                progressDialog.dismiss();

            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 安装apk文件
     */
    private void installApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(apkPath);
        // FLAG_ACTIVITY_NEW_TASK lets the install start from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //适配7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.ixtador.slbuiness.fileProvider", apkfile);
            // 对目标应用临时授权该Uri所代表的文件
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }
}
