/*
 * Butter Knife binder that creates a MyScoreFragmentUnbinder from the target fragment, finder and
 * source.
 */
package com.ixtador.slbuiness.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyScoreFragment_ViewBinder implements ViewBinder<MyScoreFragment> {
  @Override
  public Unbinder bind(Finder finder, MyScoreFragment target, Object source) {
    return new MyScoreFragmentUnbinder<>(target, finder, source);
  }
}
