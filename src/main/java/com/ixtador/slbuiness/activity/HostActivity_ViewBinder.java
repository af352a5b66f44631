/*
 * Implements the ButterKnife view binder for HostActivity: bind casts the target and returns a
 * HostActivityBinding built from it, the finder and the source.
 */
package com.ixtador.slbuiness.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HostActivity_ViewBinder implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (HostActivity) target, source);
    }

    public Unbinder createUnbinder(Finder finder, HostActivity target, Object source) {
        return new HostActivityBinding<>(target, finder, source);
    }
}
