/*
 * Turns a FragmentAnimator's four resource ids into loaded Animation objects once, in the
 * constructor, and exposes them as public fields. A zero id means no animation: enter, exit and
 * popEnter then share one lazily loaded no_anim instance, while popExit loads its own
 * pop_exit_no_anim. A separate dummy Animation with no behaviour is made on demand.
 */
package com.ixtador.slbuiness.fragmentation.helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;

/**
 * 动画辅助
 */
public final class FragmentAnimatorHelper {
    private Context context;

    public Animation enterAnimation;    // 进入动画
    public Animation exitAnimation; // 退出动画
    public Animation popEnterAnimation; // 退出的进入动画
    public Animation popExitAnimation;      // 退出的退出动画

    private Animation noAnimation;          // 空动画
    private Animation dummyAnimation;

    private FragmentAnimator animator;

    /**
     * Both fields must be assigned before the init calls, which read them; the results are kept in
     * the public fields and the init return values are not used.
     */
    public FragmentAnimatorHelper(Context context, FragmentAnimator animator) {
        this.context = context;
        this.animator = animator;

        initEnterAnimation();
        initExitAnimation();
        initPopEnterAnimation();
        initPopExitAnimation();
    }

    public Animation getNoAnimation() {
        // Lazy and cached, so every zero slot among enter, exit and popEnter receives the same
        // Animation instance.
        if (noAnimation == null) {
            noAnimation = AnimationUtils.loadAnimation(context, R.anim.no_anim);
        }
        return noAnimation;
    }

    public Animation getDummyAnimation() {
        if (dummyAnimation == null) {
            // An anonymous Animation subclass with no overrides, so applying it changes nothing on
            // the view.
            dummyAnimation = new Animation() {
            };
        }
        return dummyAnimation;
    }

    private Animation initEnterAnimation() {
        if (animator.getEnter() == 0) {
            enterAnimation = getNoAnimation();
        } else {
            enterAnimation = AnimationUtils.loadAnimation(context, animator.getEnter());
        }
        return enterAnimation;
    }

    private Animation initExitAnimation() {
        if (animator.getExit() == 0) {
            exitAnimation = getNoAnimation();
        } else {
            exitAnimation = AnimationUtils.loadAnimation(context, animator.getExit());
        }
        return exitAnimation;
    }

    private Animation initPopEnterAnimation() {
        if (animator.getPopEnter() == 0) {
            popEnterAnimation = getNoAnimation();
        } else {
            popEnterAnimation = AnimationUtils.loadAnimation(context, animator.getPopEnter());
        }
        return popEnterAnimation;
    }

    private Animation initPopExitAnimation() {
        // Unlike the other three slots, a zero popExit loads pop_exit_no_anim each time rather
        // than reusing getNoAnimation.
        if (animator.getPopExit() == 0) {
            popExitAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_exit_no_anim);
        } else {
            popExitAnimation = AnimationUtils.loadAnimation(context, animator.getPopExit());
        }
        return popExitAnimation;
    }

}
