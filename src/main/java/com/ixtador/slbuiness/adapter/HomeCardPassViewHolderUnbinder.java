/*
 * Fills a HomeCardPassViewHolder's name text and icon image fields with the views found in source,
 * and clears them again on unbind; the held target shows whether the binding is still live.
 */
package com.ixtador.slbuiness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class HomeCardPassViewHolderUnbinder<T extends HomeCardPassAdapter.HomeCardPassViewHolder>
  implements Unbinder
{
  protected T target;

  public HomeCardPassViewHolderUnbinder(T target, Finder finder, Object source)
  {
    this.target = target;
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
  }

  public void unbind()
  {
    T target = this.target;
    // Unbinding works once; a second call throws because target has already been set to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    target.tvName = null;
    target.ivIcon = null;
    this.target = null;
  }
}
