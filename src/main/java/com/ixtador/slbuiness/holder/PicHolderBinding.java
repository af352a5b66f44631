/*
 * Looks up the picture pager and the indicator container of a PicHolder by id with ButterKnife's
 * Finder, and nulls both fields on unbind so that the views are no longer held.
 */
package com.ixtador.slbuiness.holder;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class PicHolderBinding<T extends PicHolder> implements Unbinder {
  protected T target;

  public PicHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Both lookups are required, so a layout without either id makes this constructor fail.
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.holder_picture_pager, "field 'mViewPager'", ViewPager.class);
    target.mIndicatorContainer = finder.findRequiredViewAsType(source, R.id.holder_container_indicator, "field 'mIndicatorContainer'", LinearLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mIndicatorContainer = null;

    this.target = null;
  }
}
