/*
 * Binds a MsgAdapter.ViewHolder through MsgViewHolderUnbinder, whose constructor looks up and
 * assigns its five views.
 */
package com.ixtador.slbuiness.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MsgAdapter$ViewHolder_ViewBinder
  implements ViewBinder<MsgAdapter.ViewHolder>
{
  public Unbinder bind(Finder finder, MsgAdapter.ViewHolder target, Object source)
  {
    return new MsgViewHolderUnbinder(target, finder, source);
  }
}
