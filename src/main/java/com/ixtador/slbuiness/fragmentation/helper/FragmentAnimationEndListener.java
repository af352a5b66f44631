/*
 * Adapts Animation.AnimationListener so that when an animation finishes it calls
 * notifyAnimationEnd on the fragment given at construction; start and repeat events are ignored.
 */
package com.ixtador.slbuiness.fragmentation.helper;

import android.view.animation.Animation;

import com.ixtador.slbuiness.fragmentation.SupportFragment;

/**
 * Fragment动画监听
 */
public class FragmentAnimationEndListener implements Animation.AnimationListener {

    private SupportFragment fragment;

    public FragmentAnimationEndListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fragment is used without a null check, so it must be non-null.
        fragment.notifyAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
