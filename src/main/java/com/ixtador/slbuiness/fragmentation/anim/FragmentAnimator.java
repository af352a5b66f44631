/*
 * Holds the four animation resource ids of a fragment transition and can be written into a Parcel
 * and rebuilt from one. The fields are protected, so subclasses set them; a plain new
 * FragmentAnimator() leaves all four at 0. Reading and writing use the same fixed field order.
 */
package com.ixtador.slbuiness.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The four animation resources of a fragment transition: enter and popExit when a fragment is
 * opened over another, popEnter and exit when it is closed. 0 in a slot means no animation.
 */
public class FragmentAnimator implements Parcelable {

    /**
     * Animation resource ids, read through the getters; SupportFragment gets its animations from
     * them by way of FragmentAnimatorHelper.
     */
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    /**
     * Reads the ints in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the slots.
     */
    protected FragmentAnimator(Parcel in) {
        enter = in.readInt();
        exit = in.readInt();
        popEnter = in.readInt();
        popExit = in.readInt();
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: enter, exit, popEnter, popExit.
        dest.writeInt(enter);
        dest.writeInt(exit);
        dest.writeInt(popEnter);
        dest.writeInt(popExit);
    }
}
