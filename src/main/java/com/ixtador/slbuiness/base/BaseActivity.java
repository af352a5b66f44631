/*
 * Base activity for every screen: onCreate takes the floating service window from the application,
 * creates the QQ and WeChat share clients, inflates the subclass layout, calls initViews, and then
 * registers a receiver that passes its broadcasts to handleBroadcast. The static activities list
 * and the static userLeaveHint flag are shared by all instances. Together with onResume, onStop,
 * onUserLeaveHint and the screen and unlock broadcasts, they decide when the float view is shown
 * or hidden. Permission results start the camera or CaptureActivity. A scan result asks before
 * opening its link. A photo returned for request 801 sets shareRequested, so the next onResume
 * offers to share the saved photo to QQ or WeChat.
 */
package com.ixtador.slbuiness.base;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixtador.slbuiness.AppConfig;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.fragmentation.SupportActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.KeyboardHelper;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.utils.scan.android.CaptureActivity;
import com.ixtador.slbuiness.view.ConfirmDialog;
import com.ixtador.slbuiness.view.ShareDialog;
import com.ixtador.slbuiness.view.floatview.FloatManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply the layout through getLayoutId and bind their views in initViews; onCreate
 * calls both after the share clients exist, so initViews can already rely on them.
 */
public abstract class BaseActivity extends SupportActivity {
	private static final String ON_SERVER_CLICK = "on_server_click";
	private static final String QQ_SHARE_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Shared by every BaseActivity instance; it holds each instance from its onResume to its
	 * onStop and compares entries by reference, so it is empty only when no instance is between
	 * those two calls.
	 */
	protected static ArrayList activities = new ArrayList();
	protected FloatManager floatView = null;
	/**
	 * Static, so one activity's onUserLeaveHint sets it and any later onResume clears it; while it
	 * is true, unlock and screen-on broadcasts do not show the float view and onStop does not hide
	 * it again.
	 */
	private static boolean userLeaveHint = false;

	protected abstract void initViews();

	protected abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only when the application class is MyApplication; floatView is taken
		// here, before initReceiver, because every broadcast branch uses it.
		app = (MyApplication) getApplicationContext();
		floatView = app.getFloatManager(this);
		// 第一个参数为应用程序的APPID,第二个参数为当前的activity
		tencent = Tencent.createInstance(QQ_SHARE_APP_ID, this);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		wxApi.registerApp(WX_APP_ID);
		// setContentView must come before initViews so subclasses can find their views; the
		// receiver is registered last, once everything the handler touches is set.
		setContentView(getLayoutId());
		initViews();
		initReceiver();
	}

	protected void initReceiver() {
		initFilter();
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(context, intent);
			}
		};
		// The same receiver object is unregistered in onDestroy, so it stays in this field for the
		// activity's whole life.
		AppUtils.registerAppReceiver(this, screenReceiver, screenFilter);
	}

	/**
	 * 处理接收的广播：客服点击（电话、QQ群、QQ号）<br>
	 * 以及开屏、关屏、解锁时显示或隐藏悬浮窗。<br>
	 */
	protected void handleBroadcast(Context context, Intent intent) {
		// Service-click broadcasts reach every registered instance, so only the instance whose
		// class is the current top activity acts; all others return at once.
		if (ON_SERVER_CLICK.equals(intent.getAction())) {
			if (!getClass().getName().equals(AppHelper.getTopActivityClassName(this))) {
				return;
			}
			UserBean.QQ qq = (UserBean.QQ) intent
					.getSerializableExtra(getString(R.string.intent_qq_flag));
			try {
				floatView.collapse();
				// Flag "1" is a phone line, "2" a QQ group and "0" a single QQ number; any other
				// flag does nothing except collapse the float view.
				if ("1".equals(qq.getFlag())) {
					LogUtils.log("电话客服" + qq.getQq());
					// The dial intent is built up front but is started only from the dialog's
					// confirm button, and only when both the day and the time fall inside the
					// service window.
					final Intent intent2 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + qq.getQq()));
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LogUtils.log(getClass().getName());
					final ConfirmDialog confirmDialog = new ConfirmDialog(this);
					confirmDialog.show();
					boolean weekRange = false;
					// The checks treat dayOfWeek as 1 to 7: wsystem "1" accepts 1..5, "2" accepts
					// 1..6, and anything else accepts all seven; for example, wsystem "1" on day 6
					// gives weekRange false, so the dialog shows only the hours and a cancel
					// button.
					int dayOfWeek = AppHelper
							.getDayOfWeek(System.currentTimeMillis());
					String servertime = "服务时间为";
					if ("1".equals(qq.getWsystem())) {
						weekRange = dayOfWeek >= 1 && dayOfWeek <= 5;
						servertime += "工作日";
					} else if ("2".equals(qq.getWsystem())) {
						weekRange = dayOfWeek >= 1 && dayOfWeek <= 6;
						servertime += "星期一到星期六";
					} else {
						weekRange = dayOfWeek >= 1 && dayOfWeek <= 7;
					}
					// The title joins the day prefix with begintime-endtime in brackets; with
					// begin 9 and end 18 it ends in "(9-18)".
					final String time = servertime + "(" + qq.getBegintime() + "-"
							+ qq.getEndtime() + ")";
					if (!weekRange) {
						confirmDialog.setButtonTexts("", "取消");
						confirmDialog.setTitle(time);
					} else {
						boolean timeRange = AppHelper
								.isTimeInRange(System.currentTimeMillis(),
										qq.begintime, qq.endtime);
						if (!timeRange) {
							confirmDialog.setButtonTexts("", "取消");
							confirmDialog.setTitle(time);
							// Returning here leaves the dialog already shown with only a cancel
							// label and no confirm listener, so nothing can be dialled outside
							// service hours.
							return;
						}
						confirmDialog.setButtonTexts("立即拨打", "取消");
						confirmDialog.setTitle(qq.getQq());
						confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								startActivity(intent2);
							}
						});
					}
				} else if ("2".equals(qq.getFlag())) {
					LogUtils.log("qq群" + qq.getQq());
					// The group number goes in as uin; without a handler for the scheme,
					// startActivity throws ActivityNotFoundException and the catch below shows an
					// install toast.
					String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
							+ qq.getQq() + "&card_type=group&source=qrcode";
					Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent3);
				} else if ("0".equals(qq.getFlag())) {
					LogUtils.log("QQ号" + qq.getQq());
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq.getQq();
					Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent3);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, "请先安装qq");
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			LogUtils.log("解锁=====" + keyguardManager.inKeyguardRestrictedInputMode()
					+ "===isUserLeaveHint====" + userLeaveHint);
			if (!userLeaveHint) {
				floatView.show();
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {// 关屏幕了
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean lockScreen = keyguardManager.inKeyguardRestrictedInputMode();
			LogUtils.log("关屏幕======" + (lockScreen ? "上锁了" : "没上锁"));
			floatView.hide();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {// 开屏幕了
			KeyguardManager keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean lockScreen = keyguardManager.inKeyguardRestrictedInputMode();
			LogUtils.log("开屏幕======" + (lockScreen ? "上锁了" : "没上锁") + "====="
					+ (userLeaveHint ? "没有后台" : "后台了"));
			// When the screen turns on while the keyguard is still up, the view stays hidden; the
			// unlock broadcast shows it later.
			if (lockScreen) {
				floatView.hide();
			} else {
				if (!userLeaveHint)
					floatView.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 800 is the scan result: the 903 permission branch starts CaptureActivity with 800, and
		// the scanned text comes back in the codedContent extra.
		if (requestCode == 800 && resultCode == RESULT_OK) {
			if (data != null) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.show();
				confirmDialog.setTitle("是否打开链接？");
				// The link is opened only after the user confirms it in the dialog.
				confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						String url = data.getStringExtra("codedContent");
						LogUtils.log(url);
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component and the selector and adding CATEGORY_BROWSABLE
						// makes the view intent resolve only to activities that declare the
						// browsable category.
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					}
				});
			}
		}else if(requestCode == 801 && RESULT_OK == resultCode){
			shareRequested = true;
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
			, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Codes 1, 801 and 804 expect exactly three results, all granted; the camera then
			// writes slbuiness_<millis>.jpg under AppConfig.Paths.imageDir, and the same request
			// code is passed on, so only 801 later leads to sharing.
			case 1:
			case 801:
			case 804:
				if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
					File file = new File(AppConfig.Paths.imageDir);
					if (!file.exists()) {
						boolean mkdirs = file.mkdirs();
						LogUtils.log("创建文件" + mkdirs);
					}
					String fileName = "slbuiness_" + System.currentTimeMillis();
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(file, fileName + ".jpg"));
					it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					//不着急分享，先保存在输出路径，点击分享后再发送分享intent
					MyApplication.setPhotoPath(uri.getPath());
					startActivityForResult(it, requestCode);
					LogUtils.log(uri.getPath());
				} else {
					ToastUtils.showLongToast(this, "权限不足，该功能不可用！");
				}
				break;
			// 903 is the camera permission for scanning; once it is granted, CaptureActivity
			// starts with request 800, which onActivityResult handles.
			case 903:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ActivityUtils.startActivityForResult(this, CaptureActivity.class, 800);
				} else {
					ToastUtils.showShortToast(this, "请打开相机权限");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Overrides must leave screenFilter set, because initReceiver registers with it right after
	 * this call.
	 */
	protected void initFilter() {
		screenFilter = new IntentFilter();
		screenFilter.addAction(ON_SERVER_CLICK);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
	}

	protected IntentFilter screenFilter;
	private BroadcastReceiver screenReceiver;
	private MyApplication app;

	private Tencent tencent;
	private IWXAPI wxApi;
	/**
	 * Side length in pixels of the square WeChat thumbnail; the photo is scaled to 150x150
	 * whatever its aspect ratio.
	 */
	private int thumbSize = 150;
	/**
	 * Set only by a successful 801 result and consumed by the next onResume, so the share dialog
	 * appears once per capture.
	 */
	private boolean shareRequested = false;

	@Override
	protected void onResume() {
		super.onResume();
		userLeaveHint = false;
		// Inside the app the next activity resumes before the previous one stops, so the list is
		// empty here only when the app comes back to the foreground, and only then is the view
		// shown.
		if (activities.isEmpty()) {
			AppUtils.showFloatView(floatView);
			LogUtils.log("BaseActivity========" + this.getLocalClassName()
					+ "==========onResume,show FloatView");
		}
		if (!activities.contains(this)) {
			activities.add(this);
		}
		// The flag is cleared before the dialog is shown so that later resumes do not offer the
		// same photo again; share type 0 is QQ, 1 a WeChat chat and 2 WeChat Moments.
		if(shareRequested){
			shareRequested = false;
			final String photoPath = MyApplication.getPhotoPath();
			final ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.show();
			shareDialog.setShareListener(new ShareDialog.ShareListener() {
				@Override
				public void onQQ(View view) {
					shareImage(0,photoPath);
					shareDialog.dismiss();
				}

				@Override
				public void onWeChatFriend(View view) {
					shareImage(1,photoPath);
					shareDialog.dismiss();
				}

				@Override
				public void onWeChatMoments(View view) {
					shareImage(2,photoPath);
					shareDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.log("BaseActivity========" + this.getLocalClassName()
				+ "==========onStop");
		if (activities.contains(this)) {
			activities.remove(this);
		}
		// The view is hidden only when the last instance stops without a leave hint, because
		// onUserLeaveHint has already hidden it in that case.
		if (activities.isEmpty() && !userLeaveHint) {
			floatView.hide();
			LogUtils.log("BaseActivity========" + this.getLocalClassName()
					+ "==========onStop,hint FloatView");
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// This callback fires when the user leaves by choice, for example with the Home key; the
		// flag stays static until any BaseActivity resumes.
		userLeaveHint = true;
		floatView.hide();
		LogUtils.log("BaseActivity========" + this.getLocalClassName()
				+ "==========onUserLeaveHint,hint FloatView");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		floatView.hide();
		LogUtils.log("BaseActivity========" + this.getLocalClassName()
				+ "==========onNewIntent,hint FloatView");
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, while the activity is still a valid
		// context.
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches first give KeyboardHelper a chance to hide the soft keyboard, and then dispatch
		// normally.
		KeyboardHelper.hideKeyboardOnTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Type 0 sends the local file to QQ on the UI thread. Every other type goes to WeChat as an
	 * image with a thumbnail: 1 to a chat and any other value to Moments.
	 */
	private void shareImage(final int shareType,String photoPath) {
		//分享到qq
		if (shareType == 0) {
			final Bundle params = new Bundle();
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, photoPath);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME,getString(R.string.app_name));
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			AppUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tencent.shareToQQ(BaseActivity.this, params, new IUiListener() {
						@Override
						public void onComplete(Object o) {
							ToastUtils.showShortToast(BaseActivity.this,"分享完成");
						}

						@Override
						public void onError(UiError uiError) {
							ToastUtils.showShortToast(BaseActivity.this,"分享失败=="+uiError.errorMessage);
						}

						@Override
						public void onCancel() {
							ToastUtils.showShortToast(BaseActivity.this,"分享取消");
						}

					});
				}
			});
		} else {
			// When openWXApp returns false, no request is built and the user is asked to install
			// WeChat.
			if (wxApi.openWXApp()) {
				WXImageObject imgObj = new WXImageObject();
				//设置本地图片路径
				imgObj.setImagePath(photoPath);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				//设置缩略图
				Bitmap bmp = BitmapFactory.decodeFile(photoPath);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
				// Only the scaled copy is needed, so the full-size decode is recycled at once to
				// free its memory.
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "img" plus the current millis, which keeps each request's id
				// distinct.
				req.transaction = "img" + System.currentTimeMillis();
				req.message = msg;
				req.scene = 1 == shareType ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

				wxApi.sendReq(req);
			}else{
				ToastUtils.showLongToast(this, "请安装微信");
			}
		}
	}


}
