/*
 * A ButterKnife ViewBinder for UserMineHolder.MineAdapter.ViewHolder that hands the target, finder
 * and source to a MineViewHolderBinding and returns it as the Unbinder.
 */
package com.ixtador.slbuiness.holder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserMineHolder$MineAdapter$ViewHolder_ViewBinder implements ViewBinder<UserMineHolder.MineAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final UserMineHolder.MineAdapter.ViewHolder target, Object source) {
    return new MineViewHolderBinding<>(target, finder, source);
  }
}
