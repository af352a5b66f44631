/*
 * Decides at startup whether to show the login screen or sign in automatically, based on a server
 * version check and saved login state. onCreate asks SystemApi for the latest version. A newer
 * version, disabled auto-login or a login older than seven days sends the user to LoginActivity
 * with the version and url; otherwise the saved username and password go to loginWithCredentials.
 * That method logs in, stores credentials and session data, loads the service QQ list and
 * new-message count, and registers a push tag. It opens HostActivity only when every step
 * succeeds, and any failure lands on LoginActivity.
 */
package com.ixtador.slbuiness.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.api.SystemApi;
import com.ixtador.slbuiness.api.UserApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.api.http.Signer;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 版本检测，当新版没出的时候，跳过检测直接登陆
        TaskSubmitter.submit(new ApiTask() {

            @Override
            public ApiResult request() {
                return SystemApi.checkVersion();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    LinkedHashMap<String, String> map = HttpUtil.parseJson(data);
                    final String version = map.get("version");
                    final String url = map.get("url");
                    PackageInfo pi = getPackageManager().getPackageInfo(MyApplication.getContext().getPackageName(), 0);
                    int versionCode = pi.versionCode;
                    // The server's version must be an integer string, compared with the installed
                    // versionCode: server 12 against installed 11 forces the login screen. In the
                    // next branch loadLong defaults to the current time, so a missing
                    // firstLoginTime gives a difference near zero and counts as fresh. A time
                    // saved eight days ago exceeds daysToMillis(7) and also forces login.
                    if (Integer.parseInt(version) > versionCode ||
                            !AppHelper.loadBoolean(WelcomeActivity.this, "autoLogin", false)) {
                        //服务器版本比应用版本高，执行更新；或者用户已注销
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.version_server), version);
                                bundle.putString(getString(R.string.intent_url), url);
                                ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class, bundle);
                            }
                        });
                    } else if (AppHelper.currentTimeMillis() - AppHelper.loadLong(WelcomeActivity
                            .this, "firstLoginTime", AppHelper.currentTimeMillis()) > AppHelper.daysToMillis(7)) {
                        //登录超过7天，须重新登录
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.version_server), version);
                                bundle.putString(getString(R.string.intent_url), url);
                                ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class, bundle);
                            }
                        });
                    } else {
                        //无需更新，且已进行7天内的登录
                        String username = AppHelper.loadString(WelcomeActivity.this, "username", "");
                        // loginWithCredentials stores the password Base64-encoded through Signer,
                        // so it is decoded the same way before being reused.
                        String password = Signer.base64Decode(AppHelper.loadString(WelcomeActivity.this, "password", ""));

                        loginWithCredentials(username, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(WelcomeActivity.this, "更新服务数据格式有误，请联系管理员");
                    ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiResult result) {
                // A failed version request still leads to LoginActivity, showing the server's info
                // text.
                ToastUtils.showShortToast(WelcomeActivity.this, result.getInfo());
                ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
            }
        });
    }

    private void loginWithCredentials(final String username, final String password) {
        TaskSubmitter.submit(new ApiTask() {

            @Override
            public ApiResult request() {
                return UserApi.login(username, password);
            }

            @Override
            public void onSuccess(String data) {

                //cookie
                CookieSyncManager.createInstance(WelcomeActivity.this);
                // getInstance works here only because createInstance ran just above; without it
                // CookieSyncManager.getInstance throws IllegalStateException.
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeAllCookie();

                //用户信息保存、记录时间
                AppHelper.saveString(WelcomeActivity.this, "username", username);
                AppHelper.saveString(WelcomeActivity.this, "password", Signer.base64Encode(password));
                AppHelper.saveBoolean(WelcomeActivity.this, "autoLogin", true);
                // firstLoginTime is rewritten on every successful login, automatic ones included,
                // so the seven-day limit counts from the most recent login rather than the first.
                AppHelper.saveLong(WelcomeActivity.this, "firstLoginTime", AppHelper.currentTimeMillis());

                // Gson maps the login response onto UserBean; its vsid is saved through AppHelper
                // so it outlives this object.
                UserBean user = new Gson().fromJson(data, UserBean.class);

                // vsid 保存
                AppHelper.saveString(WelcomeActivity.this, "vsid", user.getVsid());

                //获取服务QQ
                ApiResult result = UserApi.fetchQqService();
                // The QQ list and message count are fetched with direct calls inside onSuccess,
                // one after the other following the login response; status 0 is treated as success
                // throughout.
                if (result.getStatus() == 0) {
                    // An anonymous TypeToken subclass keeps the ArrayList<UserBean.QQ> element
                    // type, which a plain class literal would lose to erasure, so Gson builds QQ
                    // objects rather than generic maps.
                    Type type = new TypeToken<ArrayList<UserBean.QQ>>() {
                    }.getType();
                    ArrayList<UserBean.QQ> qq = new Gson().fromJson(result.getData(), type);
                    user.setQq(qq);

                    // An empty userid stops the flow at the login screen; otherwise the current
                    // user is set before the message count is requested.
                    if (!TextUtils.isEmpty(user.getUserid())) {
                        MyApplication.setCurrentUser(user);
                        //获取消息数量
                        ApiResult messageResult = MessageApi.fetchNewMessages();
                        if (messageResult.getStatus() == 0) {
                            try {
                                LinkedHashMap<String, String> map = HttpUtil.parseJson(messageResult.getData());
                                // newMessageNum is stored as the string the server sent, without
                                // conversion.
                                MyApplication.setNewMessageNum(map.get("newMessageNum"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShortToast(WelcomeActivity.this, "消息数量格式有误，联系管理员");
                                ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                                // Each failure branch returns so the push-tag setup below never
                                // runs for an incomplete login.
                                return;
                            }

                        } else {
                            ToastUtils.showShortToast(WelcomeActivity.this, messageResult.getInfo());
                            ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                            return;
                        }


                        //极光推送设置 tags
                        Set<String> tags = new HashSet<>();
                        tags.add(user.getUserid());
                        try {
                            // HostActivity is started only from this callback, so entering the
                            // main screen waits for JPush to report the tag result.
                            JPushInterface.setTags(AppUtils.getContext(), tags, new TagAliasCallback() {

                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    switch (code) {
                                        case 0:
                                            LogUtils.log("设置别名成功");
                                            ActivityUtils.startActivity(WelcomeActivity.this, HostActivity.class);
                                            break;
                                        // 6002 is handled separately only to log and show the
                                        // timeout text; like every non-zero code it ends on the
                                        // login screen.
                                        case 6002:
                                            LogUtils.log("推送服务器请求超时");
                                            ToastUtils.showShortToast(WelcomeActivity.this, "推送服务器请求超时");
                                            ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                                            break;
                                        default:
                                            String logs = "Failed with errorCode = " + code;
                                            LogUtils.log(logs);
                                            ToastUtils.showShortToast(WelcomeActivity.this, logs);
                                            ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                                            break;
                                    }
                                }
                            });
                        }catch (UnsatisfiedLinkError error){
                            ToastUtils.showShortToast(WelcomeActivity.this, "推送sdk异常，请联系管理员");
                            ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                        }
                    } else {
                        ToastUtils.showShortToast(WelcomeActivity.this, "用户参数有误");
                        ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                    }
                } else {
                    ToastUtils.showShortToast(WelcomeActivity.this, result.getInfo());
                    ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
                }
            }

            @Override
            public void onFailure(ApiResult result) {
                // A rejected login request shows the server's info and falls back to
                // LoginActivity, leaving the saved credentials and autoLogin untouched.
                ToastUtils.showShortToast(WelcomeActivity.this, result.getInfo());
                ActivityUtils.startActivity(WelcomeActivity.this, LoginActivity.class);
            }
        });
    }
}
