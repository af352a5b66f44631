/*
 * Fills a HomeOnlineViewHolder's background image, name and total fields with views found in
 * source, and nulls all three on unbind; the held target records whether the binding is still
 * live.
 */
package com.ixtador.slbuiness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class HomeOnlineViewHolderUnbinder<T extends HomeOnlineAdapter.HomeOnlineViewHolder>
  implements Unbinder
{
  protected T target;

  public HomeOnlineViewHolderUnbinder(T target, Finder finder, Object source)
  {
    this.target = target;
    target.ivBg = finder.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTotal = finder.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
  }

  public void unbind()
  {
    T target = this.target;
    // Unbinding works once; a second call throws because target has already been cleared.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    target.ivBg = null;
    target.tvName = null;
    target.tvTotal = null;
    this.target = null;
  }
}
