package com.ixtador.slbuiness.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * The ButterKnife binder for CardPassFragment; the actual binding is done by CardPassFragmentUnbinder.
 */
public final class CardPassFragment_ViewBinder implements ViewBinder<CardPassFragment> {
  @Override public Unbinder bind(Finder finder, CardPassFragment target, Object source) {
    return new CardPassFragmentUnbinder<>(target, finder, source);
  }
}
