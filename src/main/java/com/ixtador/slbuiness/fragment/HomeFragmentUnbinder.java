/*
 * Wires a HomeFragment to its layout and later undoes that wiring. The constructor fills eight
 * view fields through the Finder and attaches a click handler to the card-pass text view, and
 * unbind reverses both steps. The view that carries the listener is kept in cardPassView because
 * unbind still needs it after the target field is nulled. Calling unbind twice throws, since the
 * first call clears target.
 */
package com.ixtador.slbuiness.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class HomeFragmentUnbinder<T extends HomeFragment> implements Unbinder {
  protected T target;

  private View cardPassView;

  public HomeFragmentUnbinder(final T target, Finder finder, Object source) {
     this.target = target;

    target.mPagerPic = finder.findRequiredViewAsType(source, R.id.pager_pic, "field 'mPagerPic'", ViewPager.class);
    target.mPagerPoint = finder.findRequiredViewAsType(source, R.id.pager_point, "field 'mPagerPoint'", LinearLayout.class);
    target.mGridFunction = finder.findRequiredViewAsType(source, R.id.grid_function, "field 'mGridFunction'", GridView.class);
    target.mRvCardPass = finder.findRequiredViewAsType(source, R.id.rv_card_pass, "field 'mRvCardPass'", RecyclerView.class);
    target.mRvOnline = finder.findRequiredViewAsType(source, R.id.rv_online, "field 'mRvOnline'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mIvCardPass = finder.findRequiredViewAsType(source, R.id.iv_card_pass, "field 'mIvCardPass'", ImageView.class);
    // The view is looked up once and used both for the field and for the click binding, and the
    // description names both, so a missing view reports what needed it.
    View view = finder.findRequiredView(source, R.id.tv_card_pass, "field 'viewCardPass' and method 'onClick'");
    target.viewCardPass = finder.castView(view, R.id.tv_card_pass, "field 'viewCardPass'", TextView.class);
    cardPassView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks before it calls target.onClick;
    // target is final so the anonymous class can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPagerPic = null;
    target.mPagerPoint = null;
    target.mGridFunction = null;
    target.mRvCardPass = null;
    target.mRvOnline = null;
    target.swipeRefreshLayout = null;
    target.mIvCardPass = null;
    target.viewCardPass = null;

    // Detaching the listener releases the anonymous class that holds the fragment.
    cardPassView.setOnClickListener(null);
    cardPassView = null;

    this.target = null;
  }
}
