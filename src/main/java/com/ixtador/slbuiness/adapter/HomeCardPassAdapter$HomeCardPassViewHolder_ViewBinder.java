/*
 * Connects a HomeCardPassViewHolder to its views by passing the target, finder and source to
 * HomeCardPassViewHolderUnbinder, whose constructor does the lookups.
 */
package com.ixtador.slbuiness.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeCardPassAdapter$HomeCardPassViewHolder_ViewBinder
  implements ViewBinder<HomeCardPassAdapter.HomeCardPassViewHolder>
{
  public Unbinder bind(Finder finder, HomeCardPassAdapter.HomeCardPassViewHolder target, Object source)
  {
    return new HomeCardPassViewHolderUnbinder(target, finder, source);
  }
}
