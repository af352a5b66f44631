/*
 * A title bar that binds its child views with ButterKnife after inflating and listens on four
 * click targets: back, scan, camera and a right-hand button that launches another installed app by
 * package name. On API 23 and above, scan and camera check runtime permissions and ask the hosting
 * Activity to request any that are missing. Otherwise scan starts CaptureActivity and camera
 * starts the system camera, both for a result. The context must be an Activity, and a BaseActivity
 * for the camera path, because permission outcomes and results return to it. setTitleMode switches
 * between a plain title and the function row.
 */
package com.ixtador.slbuiness.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtador.slbuiness.AppConfig;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.BaseActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.utils.scan.android.CaptureActivity;

import java.io.File;

/**
 * @注释 标题栏
 * @Package com.ixtador.slbuiness.view
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.title_iv_back)
    public ImageView titleIvBack;
    @BindView(R.id.title_tv_title)
    public TextView titleTvTitle;
    @BindView(R.id.title_ll_function)
    LinearLayout titleLlFunction;
    @BindView(R.id.title_ll_scan)
    public LinearLayout titleLlScan;
    @BindView(R.id.title_rl_camera)
    public RelativeLayout titleRlCamera;
    @BindView(R.id.title_rl_right)
    public RelativeLayout titleRlRight;
    private final Context context;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    private void initViews() {
        View title = View.inflate(context, R.layout.view_title, this);
        // Binds the @BindView fields, which the listener setup below depends on.
        ButterKnife.bind(title);
        titleIvBack.setOnClickListener(this);
        titleLlScan.setOnClickListener(this);
        titleRlRight.setOnClickListener(this);
        titleRlCamera.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_ll_scan://扫一扫
                // Runtime permissions exist only from API 23 (M). Below that the permission is
                // granted at install, so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int camerapermission = context.checkSelfPermission(Manifest.permission.CAMERA);
                    // When the permission is missing, the scan does not start on this tap. The
                    // Activity receives the outcome under request code 903.
                    if (camerapermission != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) context).requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                903);
                    } else {
                        // The scan result returns to the Activity under request code 800.
                        ActivityUtils.startActivityForResult(context, CaptureActivity.class,
                                800);
                    }
                } else {
                    ActivityUtils.startActivityForResult(context, CaptureActivity.class,
                            800);
                }
                break;
            case R.id.title_rl_camera://拍照上传
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int camerapermission = context.checkSelfPermission(Manifest.permission.CAMERA);
                    int writepermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int sdcardpermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // All three permissions must be granted. If any one is missing, all three are
                    // requested together.
                    if (writepermission != PackageManager.PERMISSION_GRANTED || camerapermission != PackageManager.PERMISSION_GRANTED
                            || sdcardpermission != PackageManager.PERMISSION_GRANTED) {
                        //存储权限和相机权限
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                801);
                    } else {
                        //存储权限和相机权限已授权
                        File file = new File(AppConfig.Paths.imageDir);
                        // The mkdirs result is only logged, and the capture goes ahead even if the
                        // directory could not be made.
                        if (!file.exists()) {
                            boolean mkdirs = file.mkdirs();
                            LogUtils.log("创建文件" + mkdirs);
                        }
                        // The name is the prefix plus the current time in milliseconds, giving
                        // slbuiness_<millis>.jpg below, so each capture gets its own file.
                        String filename = "slbuiness_" + System.currentTimeMillis();
                        Intent takrPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = Uri.fromFile(new File(file, filename + ".jpg"));
                        // EXTRA_OUTPUT tells the camera app to write the full image to this file.
                        // The path is also stored through MyApplication.setPhotoPath so it can be
                        // read back when the result arrives.
                        takrPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        MyApplication.setPhotoPath(uri.getPath());
                        ((BaseActivity) context).startActivityForResult(takrPhoto, 801);
                        LogUtils.log(uri.getPath());
                    }
                } else {
                    // Before API 23 there is no runtime check, so the same capture steps run at
                    // once.
                    File file = new File(AppConfig.Paths.imageDir);
                    if (!file.exists()) {
                        boolean mkdirs = file.mkdirs();
                        LogUtils.log("创建文件" + mkdirs);
                    }
                    String filename = "slbuiness_" + System.currentTimeMillis();
                    Intent takrPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(file, filename + ".jpg"));
                    takrPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    MyApplication.setPhotoPath(uri.getPath());
                    ((BaseActivity) context).startActivityForResult(takrPhoto, 801);
                    LogUtils.log(uri.getPath());
                }
                break;
            case R.id.title_rl_right://打开钉钉
                // Starts the app with this package name, or shows a toast when it is not
                // installed.
                openApp("com.alibaba.android.rimet");
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题栏显示模式(包含，不包含)
     *
     * @param isTitle 是否显示title
     */
    public void setTitleMode(boolean isTitle, String title) {
        // true shows only the title text; false hides it and shows the function row. The title
        // argument is ignored when isTitle is false.
        titleLlFunction.setVisibility(isTitle ? GONE : VISIBLE);
        titleTvTitle.setVisibility(isTitle ? VISIBLE : GONE);
        if (isTitle) {
            titleTvTitle.setText(title);
        }

    }

    /**
     * 打开某个钉钉应用
     */
    private void openApp(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException means no package by that name is installed. It leaves
            // packageInfo null, which selects the toast branch.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ToastUtils.showLongToast(context, "请安装钉钉或将钉钉更新最新版");
        } else {

            Intent resolveIntent = new Intent();
            // The launch intent replaces the empty Intent created on the line above.
            resolveIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            // These flags start the app in its own task from a plain Context, clearing activities
            // above the launched one if that task is already running.
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(resolveIntent);
        }
    }
}
