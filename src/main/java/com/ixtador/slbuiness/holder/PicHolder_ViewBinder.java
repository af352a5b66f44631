/*
 * A ButterKnife ViewBinder for PicHolder that hands the target, finder and source to a
 * PicHolderBinding and returns it as the Unbinder.
 */
package com.ixtador.slbuiness.holder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PicHolder_ViewBinder implements ViewBinder<PicHolder> {
  @Override
  public Unbinder bind(final Finder finder, final PicHolder target, Object source) {
    return new PicHolderBinding<>(target, finder, source);
  }
}
