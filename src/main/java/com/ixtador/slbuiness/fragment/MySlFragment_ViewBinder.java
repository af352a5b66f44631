/*
 * Entry point Butter Knife uses to bind a MySlFragment; each bind call creates a new unbinder for
 * the target.
 */
package com.ixtador.slbuiness.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MySlFragment_ViewBinder implements ViewBinder<MySlFragment> {
  @Override
  public Unbinder bind(Finder finder, MySlFragment target, Object source) {
    return new MySlFragmentUnbinder<>(target, finder, source);
  }
}
