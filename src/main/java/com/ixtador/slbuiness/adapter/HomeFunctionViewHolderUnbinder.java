/*
 * Fills a HomeFunctionAdapter.ViewHolder's icon and name fields with views found in source, and
 * nulls them on unbind; the held target records whether the binding is live.
 */
package com.ixtador.slbuiness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class HomeFunctionViewHolderUnbinder<T extends HomeFunctionAdapter.ViewHolder>
  implements Unbinder
{
  protected T target;

  public HomeFunctionViewHolderUnbinder(T target, Finder finder, Object source)
  {
    this.target = target;
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  public void unbind()
  {
    T target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    target.ivIcon = null;
    target.tvName = null;
    this.target = null;
  }
}
