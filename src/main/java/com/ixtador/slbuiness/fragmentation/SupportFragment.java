/*
 * Serves as a base fragment that picks its transition animations and delays its data loading until
 * it is on screen. onCreate builds a FragmentAnimatorHelper from createAnimator, and
 * onCreateAnimation picks one of its four animations by transition and direction. An entering
 * fragment that gets an animation is marked pending, and FragmentAnimationEndListener later calls
 * notifyAnimationEnd. Otherwise, a task posted from onActivityCreated makes that call.
 * notifyAnimationEnd runs initData once per created view, so subclasses load their data in
 * initData rather than in the view callbacks.
 */
package com.ixtador.slbuiness.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;

import com.ixtador.slbuiness.fragmentation.anim.DefaultVerticalAnimator;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;
import com.ixtador.slbuiness.fragmentation.helper.FragmentAnimationEndListener;
import com.ixtador.slbuiness.fragmentation.helper.FragmentAnimatorHelper;

/**
 * Fragment base of the fragment layer: its open/close transitions come from createAnimator()
 * through FragmentAnimatorHelper, and initData runs once its enter animation has ended, or right
 * after the view is created when it enters without one.
 */
public class SupportFragment extends Fragment {

    private FragmentAnimatorHelper animatorHelper;
    /**
     * True from the moment an enter animation is handed out until it ends; while true, the posted
     * task in onActivityCreated does nothing.
     */
    private boolean enterAnimationPending;
    /**
     * Guards initData against running twice for one view when both the posted task and the
     * animation end reach notifyAnimationEnd.
     */
    private boolean dataInitialized;
    /**
     * The bundle from onActivityCreated, kept so initData can receive it later.
     */
    private Bundle savedState;

    /**
     * The fragment's animator; by default the one its SupportActivity creates.
     */
    protected FragmentAnimator createAnimator() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SupportActivity) {
            return ((SupportActivity) activity).getFragmentAnimator();
        }
        return new DefaultVerticalAnimator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is read here, so the fragment must already be attached; the helper is built
        // once per fragment instance.
        animatorHelper = new FragmentAnimatorHelper(getActivity(), createAnimator());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // On open, the entering fragment gets enterAnimation and the covered one popExitAnimation.
        // On close, the returning one gets popEnterAnimation and the leaving one exitAnimation.
        // Any other transit gets no animation.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            animation = enter ? animatorHelper.enterAnimation : animatorHelper.popExitAnimation;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            animation = enter ? animatorHelper.popEnterAnimation : animatorHelper.exitAnimation;
        }
        // Only an entering fragment waits for its animation; an exit animation never delays
        // initData.
        if (animation != null && enter) {
            enterAnimationPending = true;
            animation.setAnimationListener(new FragmentAnimationEndListener(this));
        }
        return animation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept before the post so that initData, which may run later, receives this call's bundle.
        savedState = savedInstanceState;
        // The enter animation, if any, is handed out after this call in the same transaction.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // isAdded skips the call when the fragment was removed before the posted task ran.
                if (!enterAnimationPending && isAdded()) {
                    notifyAnimationEnd();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets a later view, for example one created again when the fragment returns from the back
        // stack, get its own initData call.
        dataInitialized = false;
    }

    /**
     * Called by FragmentAnimationEndListener when an enter animation ends.
     */
    public void notifyAnimationEnd() {
        enterAnimationPending = false;
        // A view destroyed before the animation ended is skipped; the flag is set before the call
        // so that re-entry from initData cannot run it again.
        if (!dataInitialized && getView() != null) {
            dataInitialized = true;
            initData(savedState);
        }
    }

    /**
     * Runs once per created view, after the enter animation.
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Returns true when the fragment has taken the back press.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Pops the child back stack, or the fragment's own when the child one is empty.
     */
    public void popFragment() {
        // The child manager takes priority, so a fragment holding nested fragments first pops
        // those; only when none are stacked does it pop itself from its parent's stack.
        FragmentManager manager = getChildFragmentManager().getBackStackEntryCount() > 0
                ? getChildFragmentManager() : getFragmentManager();
        manager.popBackStack();
    }
}
