/*
 * Base screen that shows one HTML page in a WebView built in code and added to the layout
 * container. pageState picks what is visible: 1 shows the progress bar, 2 the retry button and 4
 * the page. initViews builds the views, runs the subclass initData, wires the retry and title
 * buttons, and then calls the subclass loadData. A load error moves to state 2; a retry moves back
 * to 1 and calls loadData again. Page scripts call back through the JavaScript object named
 * android.
 */
package com.ixtador.slbuiness.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;
import com.ixtador.slbuiness.view.OCSTitleView;

/**
 * html 基本WebView
 */
public abstract class BaseWebActivity extends BaseActivity {

	// 1=loading,2=fail,4=content
	public int pageState = 1;
	private WebView webView;
	protected boolean loadFailed;// html加载失败标示

	protected OCSTitleView titleView;
	private ProgressBar progressBar;
	private Button retryButton;
	protected View webContainer;
	private RelativeLayout contentLayout;
	/**
	 * Blocks repeated retry taps while a reload is pending; the error handler clears it again.
	 */
	private boolean retrying = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_base;
	}

	/**
	 * 设置Html界面加载状态
	 */
	private void updateStateViews() {
		// Each state shows exactly one view, so any other value, such as 3, hides all three;
		// webContainer is checked because it stays null until createWebView has run.
		progressBar.setVisibility(pageState == 1 ? View.VISIBLE : View.GONE);
		retryButton.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE);
		if (webContainer != null) {
			webContainer.setVisibility(pageState == 4 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 创建用于加载html的webView
	 *
	 * @return webView
	 */
	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	protected View createWebView() {
		webView = new WebView(this);
		loadFailed = false;
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						return super.onJsAlert(view, url, message, result);
					}
				}
		);
		// Returning true consumes every long press, so the WebView never gets its default
		// long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode zooms the page out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// Page scripts reach JsAndroid as window.android; only its @JavascriptInterface methods
		// are visible to them.
		webView.addJavascriptInterface(new JsAndroid(),"android");
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// tel: links go to the dialer; every other URL loads in this same WebView. If
					// starting the dialer throws, the exception is printed and the tel URL is
					// loaded here instead.
					if (url.startsWith("tel:")) {
						final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				retrying = false;
				// Loading blank content and then stopping drops the failed request, so the error
				// page never appears before the retry button does.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);//这两句用于取消加载request消息
				view.stopLoading();
				view.clearView();
				pageState = 2;
				refreshStateViews();
				ToastUtils.showShortToast(BaseWebActivity.this, description + " 或者检查网络");
				LogUtils.log(errorCode);
			}
		});
		return webView;
	}
	//在主线程刷新加载状态视图
	public void refreshStateViews() {
		// Callers may run off the main thread, for example from WebView callbacks, so the view
		// update is posted to the UI thread.
		AppUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateStateViews();
			}
		});
	}

	@Override
	protected void initViews() {
		titleView = findViewById(R.id.tv_title);
		progressBar = findViewById(R.id.pb_loading);
		retryButton = findViewById(R.id.btn_retry);
		contentLayout = findViewById(R.id.rlayout_container);
		// The WebView itself serves as webContainer, so state 4 shows the page directly.
		webContainer = createWebView();
		contentLayout.addView(webContainer);
		// pageState starts at 1, so the progress bar is visible before the first load.
		updateStateViews();
		initData();
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!retrying) {
					retrying = true;
					loadFailed = false;
					pageState = 1;
					refreshStateViews();
					loadData();
				}
			}
		});
		titleView.setOnTitleBtnClick(new OCSTitleView.TitleBarListener() {
			@Override
			public void onSearchClick() {
				BaseWebActivity.this.onSearchClick();
			}

			@Override
			public void onBackClick(Context context) {
				// Subclasses return true from interceptBack to consume the title bar's back tap,
				// for example to go back inside the page.
				if (!interceptBack()) {
					super.onBackClick(context);
				}
			}
		});
		loadData();
	}

	protected abstract void loadData();

	protected abstract void initData();

	/**
	 * 标题栏按钮点击
	 */
	protected abstract void onSearchClick();

	protected boolean interceptBack() {
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always finishes with the exit animation and never consults
		// interceptBack.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
			return true;
		}
		return false;
	}

	/**
	 * Methods here run on a WebView background thread, not the main thread, when page scripts call
	 * them.
	 */
	public class JsAndroid {

		@JavascriptInterface
		public void onItemClick(String data) {
		}


		@JavascriptInterface
		public void onResult(String data) {
			ToastUtils.showShortToast(BaseWebActivity.this,data);
		}

		@JavascriptInterface
		public void onButtonClick(String data) {
		}

		@JavascriptInterface
		public void onNoMoreMeg(String data) {
			LogUtils.log("没有更多数据====>" + data);
			ToastUtils.showShortToast(BaseWebActivity.this,data);
		}

		@JavascriptInterface
		public void search(String data) {
		}

		/**
		 * 得到屏幕宽度
		 */
		@JavascriptInterface
		public int screenWidth() {
			//返回屏幕宽度
			return AppUtils.getScreenWidth();
		}

		@JavascriptInterface
		public void checkTime(String data) {
		}

		@JavascriptInterface
		public void showRemark(String data) {
		}

		@JavascriptInterface
		public void onAppointment(String data) {
		}

		@JavascriptInterface
		public void tabSelect(String data) {
		}

		@JavascriptInterface
		public void showErrorInfo(String data) {
			LogUtils.log("没有更多数据====>" + data);
			ToastUtils.showShortToast(BaseWebActivity.this, data);
		}
		
	}
}
