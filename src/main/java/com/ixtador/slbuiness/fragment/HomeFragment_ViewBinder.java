package com.ixtador.slbuiness.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * The ButterKnife binder for HomeFragment; it delegates all binding to HomeFragmentUnbinder.
 */
public final class HomeFragment_ViewBinder implements ViewBinder<HomeFragment> {
  @Override public Unbinder bind(Finder finder, HomeFragment target, Object source) {
    return new HomeFragmentUnbinder<>(target, finder, source);
  }
}
