/*
 * Binds three required views of a CardPassFragment's layout onto its fields and later clears them.
 * The constructor looks up each view by id through the Finder and casts it. unbind nulls the
 * fields and drops the target, so it can run only once.
 */
package com.ixtador.slbuiness.fragment;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.view.AutoSizeGridView;

public class CardPassFragmentUnbinder<T extends CardPassFragment> implements Unbinder {
  protected T target;

  public CardPassFragmentUnbinder(T target, Finder finder, Object source) {
     this.target = target;

    target.mPager_ad = finder.findRequiredViewAsType(source, R.id.pager_ad, "field 'mPager_ad'", ViewPager.class);
    target.mAsgv_function = finder.findRequiredViewAsType(source, R.id.asgv_function, "field 'mAsgv_function'", AutoSizeGridView.class);
    target.mLlPoint = finder.findRequiredViewAsType(source, R.id.ll_point, "field 'mLlPoint'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPager_ad = null;
    target.mAsgv_function = null;
    target.mLlPoint = null;

    this.target = null;
  }
}
