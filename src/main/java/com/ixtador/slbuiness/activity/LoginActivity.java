/*
 * Runs the login screen: it pre-fills the saved user name, takes a user or guest login, and gates
 * it behind the phone-state and draw-over-apps permissions on Android M and later. A login can
 * start from a button, resume after a permission prompt (request code 904) or resume after
 * returning from overlay settings (905), and each path ends in login(). login() runs a chain of
 * API calls (login, QQ service list, new messages, push tag) where any failure resets the screen.
 * Only a successful push-tag callback opens HostActivity. A separate storage permission request
 * (906) guards the update check that onCreate starts when the launching intent carries version
 * extras.
 */
package com.ixtador.slbuiness.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.api.UserApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.api.http.Signer;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.update.UpdateManager;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.KeyboardHelper;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.view.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LoginActivity extends AppCompatActivity {

	/**
	 * Set by the password watcher's beforeTextChanged; while it stays false, any length change in
	 * the password field wipes the field and the stored password.
	 */
	private Boolean passwordCleared = false;

	@BindView(R.id.btn_login)
	Button mBtnLogin;
	@BindView(R.id.edt_user)
	EditText mEdtUser;
	@BindView(R.id.edt_pwd)
	EditText mEdtPwd;
	@BindView(R.id.pb_login)
	ProgressBar mPbLogin;
	@BindView(R.id.btn_login_guest)
	Button mBtnLoginGuest;
	@BindView(R.id.tv_version_name)
	TextView mTvVersionName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Auto login is switched off whenever this screen opens and switched back on only by a
		// successful non-guest login in onSuccess.
		AppHelper.saveBoolean(this, "autoLogin", false);

		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);

		setLoadingState(false, null);
		PackageInfo packageInfo = AppHelper.getPackageInfo(this);
		if (packageInfo != null) mTvVersionName.setText("当前版本号:v" + packageInfo.versionName);
		// Kept final so the user-name watcher below can compare typed text against the saved name.
		final String recordUsername = AppHelper.loadString(this, "username", "");
		mEdtUser.setText(recordUsername);
		mEdtPwd.setText("");

		boolean canShow = AppHelper.canShowFloatingWindow(this);
		LogUtils.log("应用浮动窗权限----" + canShow);
		if (!canShow){
			ToastUtils.showLongToast(this,"请开启应用浮动窗权限，设置->权限管理->应用权限管理->天津港商务通->显示悬浮窗->允许");
		}

		mEdtUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					// Typing a name that differs from the saved one drops both the shown password
					// and the stored one; for example, with "abc" saved, typing "abcd" clears
					// them, while an empty field leaves them alone.
					if (!recordUsername.equals(s.toString())) {
						mEdtPwd.setText("");
						AppHelper.saveString(LoginActivity.this, "password", Signer.base64Encode(""));
					}
				}
			}
		});

		final String psw = "";

		mEdtPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(psw)) {
					passwordCleared = true;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!passwordCleared && s.length() != psw.length()) {
					mEdtPwd.setText("");
					AppHelper.saveString(LoginActivity.this, "password", Signer.base64Encode(""));
				}
			}
		});

		// Kept in a field because the 906 permission result reruns the update check from these
		// extras after the user answers the prompt.
		intentExtras = getIntent().getExtras();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int writePermission = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
			int readPermission = checkSelfPermission(READ_EXTERNAL_STORAGE);
			if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
				//申请写入数据权限
				requestPermissions(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 906);
			} else {
				if (intentExtras != null) {
					String versionServer = intentExtras.getString(getString(R.string.version_server));
					String versionUrl = intentExtras.getString(getString(R.string.intent_url));
					// The extras must hold a numeric value under the version_server key;
					// Integer.parseInt throws if it is missing or not a number.
					new UpdateManager(this).checkUpdate(Integer.parseInt(versionServer), versionUrl);
				}
			}
		}else{
			if (intentExtras != null) {
				String versionServer = intentExtras.getString(getString(R.string.version_server));
				String versionUrl = intentExtras.getString(getString(R.string.intent_url));
				new UpdateManager(this).checkUpdate(Integer.parseInt(versionServer), versionUrl);
			}
		}
	}

	private Bundle intentExtras;
	private String username;
	private String password;

	/**
	 * The entered name and password are stored in fields, not only passed on, because the 904 and
	 * 905 resume paths call login(username, password) later.
	 */
	@OnClick(R.id.btn_login)
	public void onClick() {
		username = mEdtUser.getText().toString();
		password = mEdtPwd.getText().toString();

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtils.showShortToast(this, getString(R.string.user_pwd_no_empty));
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean hasReadPhoneStatePermission = checkSelfPermission(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
				if (!hasReadPhoneStatePermission) {
					requestPermissions(new String[]{READ_PHONE_STATE}, 904);
				}else {
					// With phone-state permission granted, login still waits for the overlay
					// permission; the dialog sends the user to the system settings page with
					// request code 905, and onActivityResult picks the login up from there.
					boolean hasPermission = Settings.canDrawOverlays(this);
					if (!hasPermission){
						setLoadingState(false, null);
						ConfirmDialog dialog = new ConfirmDialog(this);
						dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
								startActivityForResult(intent, 905);
							}
						});
						dialog.show();
						dialog.setTitle(getString(R.string.permission_notice_system_alert));
					}else{
						setLoadingState(true, null);
						login(username, password);
					}
				}
			}else{
				setLoadingState(true, null);
				login(username, password);
			}
		}
	}

	@OnClick(R.id.btn_login_guest)
	public void onGuestLoginClick(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasReadPhoneStatePermission = checkSelfPermission(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (!hasReadPhoneStatePermission) {
				requestPermissions(new String[]{READ_PHONE_STATE}, 904);
			} else {
				boolean hasPermission = Settings.canDrawOverlays(this);
				if (!hasPermission){
					setLoadingState(false, null);
					ConfirmDialog dialog = new ConfirmDialog(this);
					dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							startActivityForResult(intent, 905);
						}
					});
					dialog.show();
					dialog.setTitle(getString(R.string.permission_notice_system_alert));
				}else {
					setLoadingState(true, null);
					login("guest", "123456");
				}
			}
		}else{
			setLoadingState(true, null);
			login("guest","123456");
		}
	}

	/**
	 * The work runs through TaskSubmitter: request() performs the login call, and its result goes
	 * to onSuccess with the response JSON or to onFailure with the ApiResult.
	 */
	private void login(final String user, final String pwd) {
		TaskSubmitter.submit(new ApiTask() {
				@Override
				public ApiResult request() {
					return UserApi.login(user, pwd);
				}

				@Override
				public void onSuccess(String json) {
					// createInstance must come before getInstance; the WebView cookies are then
					// cleared so pages opened after login do not carry an earlier session.
					CookieSyncManager.createInstance(LoginActivity.this);
					CookieSyncManager.getInstance().startSync();
					CookieManager.getInstance().removeAllCookie();
					// Guest logins never overwrite the saved credentials, the auto-login flag or
					// the first login time; a real user's password is saved Base64-encoded through
					// Signer.
					if(!"guest".equals(user)) {
						AppHelper.saveString(LoginActivity.this, "username", user);
						AppHelper.saveString(LoginActivity.this, "password", Signer.base64Encode(pwd));
						AppHelper.saveBoolean(LoginActivity.this, "autoLogin", true);
						AppHelper.saveLong(LoginActivity.this, "firstLoginTime", AppHelper.currentTimeMillis());
					}

					AppHelper.saveBoolean(LoginActivity.this,"is_guest_login","guest".equals(user));

					UserBean userBean = new Gson().fromJson(json, UserBean.class);
					// Each further step runs only if the one before returned status 0; any other
					// status or error stops the chain, re-enables the form and shows a message.
					ApiResult qqResult = UserApi.fetchQqService();
					if (qqResult.getStatus() == 0) {
						Type type = new TypeToken<ArrayList<UserBean.QQ>>() {
						}.getType();
						ArrayList<UserBean.QQ> qqList = new Gson().fromJson(qqResult.getData(), type);
						userBean.setQq(qqList);

						// An empty user id stops here, before the user is stored in MyApplication.
						if(TextUtils.isEmpty(userBean.getUserid())){
							setLoadingState(false, "用户参数有误");
						}else {
							MyApplication.setCurrentUser(userBean);

							ApiResult messageResult = MessageApi.fetchNewMessages();
							if (messageResult.getStatus() == 0) {
								try {
									// Any exception while reading newMessageNum, such as
									// unparseable data, also ends the login.
									MyApplication.setNewMessageNum(HttpUtil.parseJson(messageResult.getData()).get("newMessageNum"));
								} catch (Exception e) {
									e.printStackTrace();
									setLoadingState(false, "稍后再试");
									return;
								}

							} else {
								setLoadingState(false, messageResult.getInfo());
								return;
							}

							// Register the user id as push tag
							Set<String> tagSet = new HashSet<>();
							// Only the user id is registered as a tag; HostActivity starts only
							// from this callback, on code 0, so a failed registration keeps the
							// user on this screen.
							tagSet.add(userBean.getUserid());
							try {
								JPushInterface.setTags(AppUtils.getContext(), tagSet, new TagAliasCallback() {
									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
										switch (code) {
											case 0:
												LogUtils.log("设置别名成功");
												ActivityUtils.startActivity(LoginActivity.this, HostActivity.class);
												break;
											// Code 6002 gets its own timeout message; every other
											// non-zero code shows the raw code.
											case 6002:
												LogUtils.log("推送服务器请求超时");
												setLoadingState(false, "推送服务器请求超时");
												break;
											default:
												String logs = "Failed with errorCode = " + code;
												LogUtils.log(logs);
												setLoadingState(false, logs);
												break;
										}
									}
								});
							} catch (UnsatisfiedLinkError e) {
								setLoadingState(false, "推送sdk异常，请联系管理员");
							}
						}
					} else {
						setLoadingState(false, qqResult.getInfo());
					}
				}

				@Override
				public void onFailure(ApiResult result) {
					setLoadingState(false, result.getInfo());
				}
			});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 904) {
			// A granted phone-state permission continues the same overlay check as the buttons,
			// using the name and password saved by onClick.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean hasPermission = Settings.canDrawOverlays(LoginActivity.this);
					if (!hasPermission){
						setLoadingState(false, null);
						ConfirmDialog dialog = new ConfirmDialog(this);
						dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
								startActivityForResult(intent, 905);
							}
						});
						dialog.show();
						dialog.setTitle(getString(R.string.permission_notice_system_alert));
					}else{
						setLoadingState(true, null);
						login(username, password);
					}
				}else {
					setLoadingState(true, null);
					login(username, password);
				}
			} else {
				setLoadingState(false, "请允许读取手机状态权限!");
			}
		}
		else if (requestCode == 906){
			// Both storage grants must be present and granted before the update check runs;
			// anything shorter or denied only shows a toast.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				if (intentExtras != null) {
					String versionServer = intentExtras.getString(getString(R.string.version_server));
					String versionUrl = intentExtras.getString(getString(R.string.intent_url));
					new UpdateManager(this).checkUpdate(Integer.parseInt(versionServer), versionUrl);
				}
			} else {
				ToastUtils.showShortToast(this,"请打开读写权限，在应用内进行更新app");
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 905:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean hasPermission = Settings.canDrawOverlays(this);
					// Returning without the overlay permission opens the settings page again, so
					// the screen keeps returning there until the permission is granted or the user
					// leaves.
					if (!hasPermission){
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
						startActivityForResult(intent, 905);
					}else {
						setLoadingState(true, null);
						login(username, password);
					}
				}
				break;
		}
	}

	/**
	 * The view changes go to AppUtils.runOnUiThread because this is also called from API and push
	 * callbacks; the toast is shown only for a non-empty message.
	 */
	private void setLoadingState(final boolean loading, String msg) {
		AppUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// While loading, the inputs are disabled, the buttons stop taking clicks and the
				// progress bar shows; otherwise the bar is GONE.
				mEdtUser.setEnabled(!loading);
				mEdtPwd.setEnabled(!loading);
				mBtnLogin.setClickable(!loading);
				mBtnLoginGuest.setClickable(!loading);
				mBtnLoginGuest.setClickable(!loading);
				mPbLogin.setVisibility(loading ? View.VISIBLE : View.GONE);
			}
		});
		if (!TextUtils.isEmpty(msg)) {
			ToastUtils.showShortToast(this, msg);
		}
	}

	private boolean exitPending = false;
	private Timer exitTimer = new Timer();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		// Back must be pressed twice within 1000 ms to exit. For example, a press at 0 ms shows a
		// toast and arms exitPending, and a second press at 500 ms finishes and exits the process.
		// A second press at 1200 ms comes after the timer task has cleared the flag, so it counts
		// as a first press again.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (exitPending) {
				finish();
				System.exit(0);
			} else {
				exitPending = true;
				ToastUtils.showLongToast(LoginActivity.this, AppUtils.getString(R.string.exit_program));
				TimerTask exitTask = new TimerTask() {
					@Override
					public void run() {
						exitPending = false;
					}
				};
				exitTimer.schedule(exitTask,1000);
			}
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any pending reset task along with the timer thread when the
		// screen goes away.
		exitTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//点击空白处隐藏软键盘
		KeyboardHelper.hideKeyboardOnTouch(this, ev);
		// The keyboard is hidden first, and the event is still passed on so normal touch handling
		// continues.
		return super.dispatchTouchEvent(ev);
	}
}
