/*
 * Binds MySlFragment's nine views from a layout and later releases them. The constructor looks up
 * each view by id on the given source and writes it straight into the fragment's fields, so those
 * fields must be visible from this package. Create it once the fragment's view exists, and call
 * unbind once when that view is destroyed. After unbind, every bound field in the fragment is
 * null.
 */
package com.ixtador.slbuiness.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.view.AutoSizeListView;

/**
 * Binds the nine views of MySlFragment. unbind nulls them and throws if called a second time.
 */
public class MySlFragmentUnbinder<T extends MySlFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the bindings as already
   * released.
   */
  protected T target;

  public MySlFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view is not of
    // the given class, so all nine views must be present.
    target.mIvPortrait = finder.findRequiredViewAsType(source, R.id.iv_portrait, "field 'mIvPortrait'", ImageView.class);
    target.mTvFont = finder.findRequiredViewAsType(source, R.id.tv_font, "field 'mTvFont'", TextView.class);
    target.mTvHeadbg = finder.findRequiredViewAsType(source, R.id.tv_headbg, "field 'mTvHeadbg'", ImageView.class);
    target.mLlLogout = finder.findRequiredViewAsType(source, R.id.ll_logout, "field 'mLlLogout'", LinearLayout.class);
    target.mLlMessage = finder.findRequiredViewAsType(source, R.id.ll_message, "field 'mLlMessage'", LinearLayout.class);
    target.mLlUpdate = finder.findRequiredViewAsType(source, R.id.ll_update, "field 'mLlUpdate'", LinearLayout.class);
    target.mLlContactUs = finder.findRequiredViewAsType(source, R.id.ll_contact_us, "field 'mLlContactUs'", LinearLayout.class);
    target.mAslvMine = finder.findRequiredViewAsType(source, R.id.aslv_mine, "field 'mAslvMine'", AutoSizeListView.class);
    target.mPbLoading = finder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Reads the field into a local first, so the check and the clearing below work on the same
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvPortrait = null;
    target.mTvFont = null;
    target.mTvHeadbg = null;
    target.mLlLogout = null;
    target.mLlMessage = null;
    target.mLlUpdate = null;
    target.mLlContactUs = null;
    target.mAslvMine = null;
    target.mPbLoading = null;

    // Dropped last, so a second unbind finds null and throws instead of clearing again.
    this.target = null;
  }
}
