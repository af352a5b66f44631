/*
 * Fills a MsgAdapter.ViewHolder's category, time, title, content and unread-marker fields with
 * views found in source, and nulls all five on unbind. The held target records whether the binding
 * is live, so unbind may run only once after construction.
 */
package com.ixtador.slbuiness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

public class MsgViewHolderUnbinder<T extends MsgAdapter.ViewHolder>
  implements Unbinder
{
  protected T target;

  public MsgViewHolderUnbinder(T target, Finder finder, Object source)
  {
    // Each lookup is required: a view id absent from source, or a view of another type, makes
    // findRequiredViewAsType throw, and binding stops there.
    this.target = target;
    target.tvClassification = finder.findRequiredViewAsType(source, R.id.tv_classification, "field 'tvClassification'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivIsRead = finder.findRequiredViewAsType(source, R.id.iv_isRead, "field 'ivIsRead'", ImageView.class);
  }

  public void unbind()
  {
    T target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    target.tvClassification = null;
    target.tvTime = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.ivIsRead = null;
    this.target = null;
  }
}
