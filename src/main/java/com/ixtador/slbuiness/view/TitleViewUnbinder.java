/*
 * Holds the view bindings for a TitleView. The constructor finds each of the six bound views in
 * source by id and assigns it to the target's field, and unbind sets those fields back to null.
 * unbind can run only once: the first call clears target, so a second call throws
 * IllegalStateException.
 */
package com.ixtador.slbuiness.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.ixtador.slbuiness.R;

/**
 * @Package com.ixtador.slbuiness.view
 */
public class TitleViewUnbinder<T extends TitleView> implements Unbinder {
    protected T target;

    public TitleViewUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType casts to the given class. The string names the field in the error
        // raised when the view is absent.
        target.titleLlFunction = finder.findRequiredViewAsType(source, R.id.title_ll_function, "field 'titleLlFunction'", LinearLayout.class);
        target.titleIvBack = finder.findRequiredViewAsType(source, R.id.title_iv_back, "field 'titleIvBack'", ImageView.class);
        target.titleLlScan = finder.findRequiredViewAsType(source, R.id.title_ll_scan, "field 'titleLlScan'", LinearLayout.class);
        target.titleRlCamera = finder.findRequiredViewAsType(source, R.id.title_rl_camera, "field 'titleRlCamera'", RelativeLayout.class);
        target.titleRlRight = finder.findRequiredViewAsType(source, R.id.title_rl_right, "field 'titleRlRight'", RelativeLayout.class);
        target.titleTvTitle = finder.findRequiredViewAsType(source, R.id.title_tv_title, "field 'titleTvTitle'", TextView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleLlFunction = null;
        target.titleIvBack = null;
        target.titleLlScan = null;
        target.titleRlCamera = null;
        target.titleRlRight = null;
        target.titleTvTitle = null;

        // Clearing the reference lets the TitleView be released and marks the bindings as gone.
        this.target = null;
    }
}
