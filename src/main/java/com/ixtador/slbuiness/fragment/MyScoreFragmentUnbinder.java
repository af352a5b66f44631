/*
 * Binds the web view, loading progress bar and retry button of a MyScoreFragment's layout to its
 * fields, and each lookup fails at once if the id is absent or the view has another type. unbind
 * clears the three fields and the target, and a repeated unbind throws IllegalStateException.
 */
package com.ixtador.slbuiness.fragment;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class MyScoreFragmentUnbinder<T extends MyScoreFragment> implements Unbinder {
  protected T target;

  public MyScoreFragmentUnbinder(T target, Finder finder, Object source) {
     this.target = target;

    target.mWebContain = finder.findRequiredViewAsType(source, R.id.web_contain, "field 'mWebContain'", WebView.class);
    target.mPbLoading = finder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mBtnRetry = finder.findRequiredViewAsType(source, R.id.btn_retry, "field 'mBtnRetry'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebContain = null;
    target.mPbLoading = null;
    target.mBtnRetry = null;

    this.target = null;
  }
}
