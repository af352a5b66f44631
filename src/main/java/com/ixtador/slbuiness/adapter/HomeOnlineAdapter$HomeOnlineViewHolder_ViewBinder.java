/*
 * Binds a HomeOnlineViewHolder by creating a HomeOnlineViewHolderUnbinder, whose constructor looks
 * up and assigns its image, name and total views.
 */
package com.ixtador.slbuiness.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeOnlineAdapter$HomeOnlineViewHolder_ViewBinder
  implements ViewBinder<HomeOnlineAdapter.HomeOnlineViewHolder>
{
  public Unbinder bind(Finder finder, HomeOnlineAdapter.HomeOnlineViewHolder target, Object source)
  {
    return new HomeOnlineViewHolderUnbinder(target, finder, source);
  }
}
