/*
 * Looks up the icon and text views of a mine-list row holder by id with ButterKnife's Finder,
 * assigns them to the holder, and clears them again on unbind.
 */
package com.ixtador.slbuiness.holder;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class MineViewHolderBinding<T extends UserMineHolder.MineAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public MineViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if either id is missing from source or has the wrong type.
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvFont = finder.findRequiredViewAsType(source, R.id.tv_font, "field 'tvFont'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvFont = null;

    this.target = null;
  }
}
