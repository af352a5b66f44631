/*
 * Binds HostActivity's views to its fields and sends the home radio button's clicks to onClick;
 * unbind undoes both. The constructor fills each target field by resource id through the
 * ButterKnife Finder. It keeps the home button's view in homeView so its listener can be removed
 * later. unbind may succeed only once after construction: it nulls the fields, detaches the
 * listener and clears target, and a second call throws.
 */
package com.ixtador.slbuiness.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.view.OCSTitleView;
import com.ixtador.slbuiness.view.TitleView;

public class HostActivityBinding<T extends HostActivity> implements Unbinder {
  protected T target;

  private View homeView;

  public HostActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mFlContain = finder.findRequiredViewAsType(source, R.id.fl_contain, "field 'mFlContain'", FrameLayout.class);
    View view;
    // The home button is looked up as a plain View first because the same object is both cast into
    // mRbHome and given the click listener.
    view = finder.findRequiredView(source, R.id.rb_home, "field 'mRbHome' and method 'onClick'");
    target.mRbHome = finder.castView(view, R.id.rb_home, "field 'mRbHome'", RadioButton.class);
    homeView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its previous click has been
    // reset, so a quick double tap runs target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mRbMessage = finder.findRequiredViewAsType(source, R.id.rb_message, "field 'mRbMessage'", RadioButton.class);
    target.mRbMySl = finder.findRequiredViewAsType(source, R.id.rb_my_sl, "field 'mRbMySl'", RadioButton.class);
    target.mRbMyOrder = finder.findRequiredViewAsType(source, R.id.rb_my_order, "field 'mRbMyOrder'", RadioButton.class);
    target.mRbMyScore = finder.findRequiredViewAsType(source, R.id.rb_my_score, "field 'mRbMyScore'", RadioButton.class);
    target.mRgMain = finder.findRequiredViewAsType(source, R.id.rg_main, "field 'mRgMain'", RadioGroup.class);
    target.mTitleView = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mOCSTitleView = finder.findRequiredViewAsType(source, R.id.otv_title, "field 'mOCSTitleView'", OCSTitleView.class);
    target.mTvTip = finder.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFlContain = null;
    target.mRbHome = null;
    target.mRbMessage = null;
    target.mRbMySl = null;
    target.mRbMyOrder = null;
    target.mRbMyScore = null;
    target.mRgMain = null;
    target.mTitleView = null;
    target.mOCSTitleView = null;
    target.mTvTip = null;

    homeView.setOnClickListener(null);
    homeView = null;

    this.target = null;
  }
}
