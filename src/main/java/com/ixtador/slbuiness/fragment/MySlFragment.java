/*
 * Runs the user centre screen. It fetches the user's header data, builds the header images, text
 * and subscription list from it, and handles taps on the portrait, logout, update, message and
 * contact entries. getLoadState must succeed first, because initView reads the userMine and
 * subscribes values it stores. A portrait change goes out as a camera or gallery intent with
 * request code 802, 803 or 804, then onActivityResult compresses the returned image and
 * uploadPortrait sends it Base64-encoded and shows the image source the server answers with. The
 * update check runs as a background ApiTask guarded by the checkingUpdate flag, with request code
 * 906 for the storage permissions it needs.
 */
package com.ixtador.slbuiness.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixtador.slbuiness.AppConfig;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.api.SystemApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.bean.UserMineBean;
import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.holder.UserMineHolder;
import com.ixtador.slbuiness.update.UpdateManager;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.Base64Utils;
import com.ixtador.slbuiness.utils.CircleCropTransformation;
import com.ixtador.slbuiness.utils.ImageUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.utils.UriUtils;
import com.ixtador.slbuiness.view.AutoSizeListView;
import com.ixtador.slbuiness.view.BottomListDialog;
import com.ixtador.slbuiness.view.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Acts as its own click listener; onClick switches on the id of the tapped view.
 */
public class MySlFragment extends BaseFragment implements View.OnClickListener{
    /**
     * These fields are filled by ButterKnife.bind in createView and stay null until then.
     */
    @BindView(R.id.iv_portrait)
    ImageView mIvPortrait;
    @BindView(R.id.tv_font)
    TextView mTvFont;
    @BindView(R.id.tv_headbg)
    ImageView mTvHeadbg;
    @BindView(R.id.ll_logout)
    LinearLayout mLlLogout;
    @BindView(R.id.ll_message)
    LinearLayout mLlMessage;
    @BindView(R.id.ll_update)
    LinearLayout mLlUpdate;
    @BindView(R.id.ll_contact_us)
    LinearLayout mLlContactUs;
    @BindView(R.id.aslv_mine)
    AutoSizeListView mAslvMine;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Creates the fragment with an empty argument Bundle; no state is passed in.
     */
    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        SupportFragment fragment = new MySlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //--------------------------获取数据---------------
    private UserMineBean userMine;
    /**
     * Both are set only in getLoadState on a zero status and read by initView; subscribes refers
     * to the list inside userMine rather than a separate list.
     */
    private ArrayList<UserMineBean.SubscribeBean> subscribes;
    @Override
    protected LoadingUI.LoadingState getLoadState() {

        // Defaults to ERROR so that any non-zero status leaves userMine null. On status 0 Gson
        // parses the data string into UserMineBean.
        LoadingUI.LoadingState state = LoadingUI.LoadingState.ERROR;
        ApiResult result = SystemApi.fetchHeader();
        if (result.getStatus() == 0) {
            state = LoadingUI.LoadingState.SUCCESS;
            //解析数据
            userMine = new Gson().fromJson(result.getData(), UserMineBean.class);

            //----------界面集合数据------------------
            subscribes = userMine.list;
        }
        return state;
    }

    //-----------------布局--------------------
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and ButterKnife.bind must run before initView
        // because initView uses the bound fields.
        View view = View.inflate(activity, R.layout.fragment_user, null);
        ButterKnife.bind(this, view);

        initView();
        return view;
    }

    /**
     * Loads the background and the portrait with Glide, using the launcher icon as the portrait's
     * placeholder and cropping the portrait to a circle. It then fills the text, hands the
     * subscription list to UserMineHolder for the list view, and registers this fragment as click
     * listener on five views. It dereferences userMine, so getLoadState must have succeeded
     * beforehand.
     */
    private void initView() {
        //--------------个人中心头像部分---------------
        Glide.with(this).load(userMine.background).into(mTvHeadbg);
        Glide.with(this).load(userMine.headimg).placeholder(R.mipmap.ic_launcher).transform(new CircleCropTransformation(activity)).into(mIvPortrait);

        mTvFont.setText(userMine.font);

        //---------------个人中心动态创建部分-------------------
        new UserMineHolder(activity, mAslvMine).bind(subscribes);

        //注册点击监听
        mIvPortrait.setOnClickListener(this);
        mLlLogout.setOnClickListener(this);
        mLlUpdate.setOnClickListener(this);
        mLlMessage.setOnClickListener(this);
        mLlContactUs.setOnClickListener(this);
    }

    /**
     * Target file of the last camera capture this fragment started; onActivityResult reads it for
     * code 804, and it stays null when no capture was started here.
     */
    private File portraitFile;
    //------------------点击事件-----------------
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Guest accounts, marked by the stored is_guest_login flag (default false), only see a
            // toast and cannot change the portrait.
            case R.id.iv_portrait://点击修改头像
                if (AppHelper.loadBoolean(activity, "is_guest_login", false)) {
                    ToastUtils.showLongToast(activity, "游客不能修改用户信息");
                    return;
                }
                // Offers two actions whose list positions, 0 for camera and 1 for gallery, are
                // what onItemClick switches on.
                BottomListDialog dialog = new BottomListDialog(activity);
                ArrayList<String> actionSheets = new ArrayList<>();
                actionSheets.add("拍照");
                actionSheets.add("从相册选择");

                dialog.show();
                dialog.setItems(actionSheets);
                dialog.setItemClickListener(new BottomListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        Uri uri;
                        switch (position) {
                            case 0://拍照
                                // From API 23, camera, write and read permissions must all be
                                // granted before the capture intent is sent. Otherwise they are
                                // requested on the activity with code 804, whose grant starts the
                                // capture there (BaseActivity keeps its path in MyApplication's photoPath).
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int hasCmraPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
                                    int hasWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int hasReadPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                    if (hasWritePermission == PackageManager.PERMISSION_GRANTED && hasCmraPermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                                        // Creates the image directory on demand and names the file
                                        // after the current time in milliseconds, e.g.
                                        // slbuiness_1000.jpg at time 1000, so each capture gets a
                                        // new file.
                                        File tmpDir = new File(AppConfig.Paths.imageDir);
                                        if (!tmpDir.exists()) {
                                            tmpDir.mkdirs();
                                        }
                                        //如果之前有权限此时已经同意后需要创建一个文件夹，外面直接调用方法即可
                                        portraitFile = new File(tmpDir, "slbuiness_" + System.currentTimeMillis() + ".jpg");
                                        // The file Uri is passed as EXTRA_OUTPUT so the camera
                                        // writes the full image there, and the result comes back
                                        // to this fragment under 804.
                                        uri = Uri.fromFile(portraitFile);
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, 804);
                                    } else {
                                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.CAMERA},
                                                804);
                                    }
                                } else {
                                    // Below API 23 permissions are granted at install, so the
                                    // capture starts at once with the same steps as the granted
                                    // branch.
                                    File tmpDir = new File(AppConfig.Paths.imageDir);
                                    if (!tmpDir.exists()) {
                                        tmpDir.mkdirs();
                                    }
                                    portraitFile = new File(tmpDir, "slbuiness_" + System.currentTimeMillis() + ".jpg");
                                    uri = Uri.fromFile(portraitFile);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, 804);
                                }
                                break;
                            case 1://从相册选择
                                Intent intent;
                                // Asks any app that can open content for one image of any image
                                // type.
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                // Both request codes get the same handling in onActivityResult;
                                // only the code differs by API level, 802 from KitKat on and 803
                                // before.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    //调用系统相册
                                    startActivityForResult(intent, 802);
                                } else {
                                    //调用系统相册
                                    startActivityForResult(intent, 803);
                                }
                                break;
                        }
                    }
                });
                break;
            case R.id.ll_logout: //点击注销按钮
                // Nothing happens unless the user confirms in the dialog.
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.show();
                confirmDialog.setTitle("确认切换账户？");
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm, the push service tags are replaced by an empty set before
                        // the login screen opens; the null argument means no callback for the tag
                        // result.
                        JPushInterface.setTags(activity, new HashSet<>(), null);
                        ActivityUtils.startActivity(activity, LoginActivity.class);
                    }
                });
                break;
            case R.id.ll_update: //点击更新按钮
                // From API 23 the update check needs both storage permissions. When either is
                // missing, both are requested with code 906 and onRequestPermissionsResult
                // continues the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    int hasReadPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (hasWritePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                        checkUpdate();
                    } else {
                        // This calls the fragment's requestPermissions rather than the activity's,
                        // so the answer arrives in this fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 906);
                    }
                } else {
                    checkUpdate();
                }
                break;
            case R.id.ll_message: //点击消息按钮
                // Only sends an implicit broadcast with action on_message_click; this fragment
                // does nothing more for the tap.
                activity.sendBroadcast(new Intent("on_message_click"));//发送消息
                break;
            case R.id.ll_contact_us: //联系我们
                //拼接userid，username，userenter等参数
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("userid", MyApplication.getCurrentUser().getUserid());
                params.put("username", MyApplication.getCurrentUser().getUsername());
                params.put("userenter", MyApplication.getCurrentUser().getCompanyname());
                params.put("o", "android");
                params.put("v", android.os.Build.VERSION.RELEASE);
                params.put("h", AppUtils.getScreenHeight() + "");
                params.put("w", AppUtils.getScreenWidth() + "");
                params.put("d", MyApplication.getDeviceId2());
                params.put("m", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);

                // Title, query string and page address travel in the Bundle under keys taken from
                // string resources, so a reader needs the same resources to look them up.
                Bundle bundle = new Bundle();
                bundle.putString(AppUtils.getString(R.string.intent_title), AppUtils.getString(R.string.user_contact_us));
                bundle.putString(AppUtils.getString(R.string.intent_params), HttpUtil.mapToQuery(params));
                bundle.putString(AppUtils.getString(R.string.intent_url), "http://portal.example:8018/business/html/contactUs.php");
                ActivityUtils.startActivity(activity, FinalDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * Set while a version check is in flight so that repeated taps start no second request; both
     * onSuccess and onFailure reset it.
     */
    private boolean checkingUpdate = false;

    //---------------申请更新(没有权限申请)---------------
    private void checkUpdate() {
        if (!checkingUpdate) {
            // The progress bar is shown here and hidden again in each outcome through
            // AppUtils.runOnUiThread.
            mPbLoading.setVisibility(View.VISIBLE);
            checkingUpdate = true;
            // Created before submitting so the success callback can use it; it is final so the
            // inner classes can capture it.
            final UpdateManager updateManager = new UpdateManager(activity);

            TaskSubmitter.submit(new ApiTask() {
                @Override
                public ApiResult request() {
                    return SystemApi.checkVersion();
                }

                @Override
                public void onSuccess(String data) {
                    checkingUpdate = false;
                    try {
                        // The data is parsed into a map and version and url are taken from it. A
                        // JSONException only logs, shows a toast and hides the progress bar.
                        LinkedHashMap<String, String> result = HttpUtil.parseJson(data);
                        final String version = result.get("version");
                        final String url = result.get("url");
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPbLoading.setVisibility(View.GONE);
                                // version is parsed as an int, e.g. "12" becomes 12; a false
                                // result from UpdateManager.checkUpdate only produces the toast.
                                if (!updateManager.checkUpdate(Integer.parseInt(version), url)) {
                                    ToastUtils.showShortToast(activity, "已经是最新版");
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(activity, "数据格式有误，请联系管理员");
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPbLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(ApiResult result) {
                    // The failure text from the ApiResult is shown as the toast.
                    checkingUpdate = false;
                    ToastUtils.showShortToast(activity, result.getInfo());
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPbLoading.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    //----------拍照或者选照片方法返回数据----------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 802 and 803 come from the gallery and 804 from the camera; any other code is
        // ignored.
        switch (requestCode) {
            case 802: //相册
                // A cancelled pick, or one without data, does nothing. Otherwise the picked Uri is
                // turned into a file path and compressed before upload.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Uri uri = data.getData();
                    String path = UriUtils.getPath(activity, uri);
                    byte[] image = ImageUtils.compressImageToBytes(path, 300, 70);
                    uploadPortrait(image);
                }
                break;
            case 803: //相册
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Uri uri = data.getData();
                    String path = UriUtils.getPath(activity, uri);
                    byte[] image = ImageUtils.compressImageToBytes(path, 300, 70);
                    uploadPortrait(image);

                }
                break;
            case 804: //相机
                // Only the result code is checked here; data may be null, which the next line
                // allows for.
                if (Activity.RESULT_OK == resultCode) {

                    // A result that carries a bitmap under the "data" extra is uploaded from it. The
                    // bitmap is recycled after compressing to free its pixels.
                    Bitmap bitmap = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
                        bitmap.recycle();
                        uploadPortrait(baos.toByteArray());
                    } else {
                        // portraitFile holds the path chosen when this fragment sent the capture
                        // intent; a capture started by BaseActivity after the 804 grant is at MyApplication.getPhotoPath().
                        byte[] image = ImageUtils.compressImageToBytes(portraitFile != null ? portraitFile.getAbsolutePath() : MyApplication.getPhotoPath(), 300, 70);
                        uploadPortrait(image);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only 906 is handled here; every other code goes to the base class.
        switch (requestCode) {

            case 906:
                // Both entries must be granted. With fewer than two results, for example an
                // interrupted request that returns an empty array, the toast is shown instead.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    checkUpdate();
                } else {
                    ToastUtils.showShortToast(activity, "请打开读写权限，在应用内进行更新app");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    //----------照片上传方法---------------------------
    private void uploadPortrait(byte[] image) {
        // The image bytes are Base64-encoded up front so the background request only sends the
        // string.
        Base64Utils base64Utils = new Base64Utils();
        final String encoded = base64Utils.encode(image);
        TaskSubmitter.submit(new ApiTask() {
            @Override
            public ApiResult request() {
                return SystemApi.uploadImage(encoded);
            }

            @Override
            public void onSuccess(final String data) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's data string is given to Glide as the new portrait source
                        // and cropped to a circle like the first load, with the Glide call made on
                        // the UI thread.
                        Glide.with(activity).load(data).transform(new CircleCropTransformation(activity)).into(mIvPortrait);
                    }
                });
            }

            @Override
            public void onFailure(ApiResult result) {
                // On failure the portrait stays as it was and the ApiResult message is toasted.
                ToastUtils.showShortToast(activity, result.getInfo());
            }
        });
    }

    //---------------注册广播-------------------
    @Override
    protected void initIntentFilter() {
        super.initIntentFilter();
        // Extends the filter prepared by the base class with the upload_portrait action instead of
        // replacing it.
        intentFilter.addAction("upload_portrait");

    }

    //------------广播接收-----------------------
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {

    }
}
