/*
 * Binds the swipe menu list and the swipe refresh layout of a MessageFragment's view to its
 * fields, failing in the constructor if either id is missing or names a view of another type.
 * unbind nulls both fields and the target, and it throws if it is called again.
 */
package com.ixtador.slbuiness.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.view.swipelistview.SwipeMenuListView;

public class MessageFragmentUnbinder<T extends MessageFragment> implements Unbinder {
  protected T target;

  public MessageFragmentUnbinder(T target, Finder finder, Object source) {
     this.target = target;

    target.mSmlvList = finder.findRequiredViewAsType(source, R.id.smlv_list, "field 'mSmlvList'", SwipeMenuListView.class);
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSmlvList = null;
    target.mSwipeRefreshLayout = null;

    this.target = null;
  }
}
