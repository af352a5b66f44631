/*
 * Implements ButterKnife's ViewBinder for TitleView by creating a TitleViewUnbinder, which assigns
 * the fields while it is being built and is returned so they can be cleared later.
 */
package com.ixtador.slbuiness.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * @Package com.ixtador.slbuiness.view
 */
public final class TitleView_ViewBinder implements ViewBinder<TitleView> {
    @Override public Unbinder bind(Finder finder, TitleView target, Object source) {
        return new TitleViewUnbinder<>(target, finder, source);
    }
}
