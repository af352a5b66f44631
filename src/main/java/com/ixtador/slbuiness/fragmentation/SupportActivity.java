/*
 * Serves as a base activity that manages the screen's top-level fragments. loadMultiRootFragment
 * adds several fragments to one container in a single transaction, each tagged with its class
 * name. findFragment looks them up again by that tag, and showHideFragment swaps which one is
 * visible. The activity also creates, once, the animator its SupportFragments use by default. On a
 * back press, visible SupportFragments are asked first before the activity handles it.
 */
package com.ixtador.slbuiness.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixtador.slbuiness.fragmentation.anim.DefaultVerticalAnimator;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;

/**
 * Activity base of the fragment layer: holds the default fragment animator, loads several root
 * fragments into one container and switches between them by showing one and hiding another.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Created lazily on the first request and then shared by every fragment that asks the activity
     * for its animator.
     */
    private FragmentAnimator fragmentAnimator;

    /**
     * The animator that the activity's fragments use unless they create their own.
     */
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    FragmentAnimator getFragmentAnimator() {
        // Calls the overridable factory once; a subclass that overrides onCreateFragmentAnimator
        // changes the animator for all later requests.
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimator();
        }
        return fragmentAnimator;
    }

    /**
     * Adds all fragments to the container, each tagged with its class name, and hides all but the
     * one at showPosition.
     */
    public void loadMultiRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // The class name serves as the tag, which findFragment relies on; if two fragments of
            // one class are loaded, a lookup by class finds only one of them.
            transaction.add(containerId, fragments[i], fragments[i].getClass().getName());
            // With three fragments and showPosition 1, fragments 0 and 2 are hidden. A
            // showPosition outside 0 to length-1 leaves all of them hidden.
            if (i != showPosition) {
                transaction.hide(fragments[i]);
            }
        }
        // Commits even after the activity has saved its state; such a change can then be missing
        // when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The added fragment of that class (looked up by the tag loadMultiRootFragment gives it), or
     * null.
     */
    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        // The cast is unchecked: whatever fragment carries that tag is returned as T.
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Shows one fragment and hides the other. A null one is skipped.
     */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (showFragment != null) {
            transaction.show(showFragment);
        }
        // Passing the same fragment in both arguments only shows it, so the call cannot leave it
        // hidden.
        if (hideFragment != null && hideFragment != showFragment) {
            transaction.hide(hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * A shown fragment whose handleBack returns true takes the back press.
     */
    @Override
    public void onBackPressed() {
        // Walks only the activity's own top-level fragments and stops at the first visible
        // SupportFragment that takes the press. A null entry in the list fails the instanceof test
        // and is skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportFragment && fragment.isVisible()
                    && ((SupportFragment) fragment).handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
