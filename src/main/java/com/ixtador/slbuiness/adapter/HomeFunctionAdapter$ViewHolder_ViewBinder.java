/*
 * Binds a HomeFunctionAdapter.ViewHolder by creating a HomeFunctionViewHolderUnbinder, whose
 * constructor looks up and assigns the holder's icon and name views.
 */
package com.ixtador.slbuiness.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeFunctionAdapter$ViewHolder_ViewBinder
  implements ViewBinder<HomeFunctionAdapter.ViewHolder>
{
  public Unbinder bind(Finder finder, HomeFunctionAdapter.ViewHolder target, Object source)
  {
    return new HomeFunctionViewHolderUnbinder(target, finder, source);
  }
}
