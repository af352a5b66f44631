/*
 * Butter Knife binder that creates a MessageFragmentUnbinder from the target fragment, finder and
 * source.
 */
package com.ixtador.slbuiness.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageFragment_ViewBinder implements ViewBinder<MessageFragment> {
  @Override
  public Unbinder bind(Finder finder, MessageFragment target, Object source) {
    return new MessageFragmentUnbinder<>(target, finder, source);
  }
}
