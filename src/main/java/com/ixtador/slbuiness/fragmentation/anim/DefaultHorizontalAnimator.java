/*
 * Supplies a FragmentAnimator whose four transition slots point at the h_fragment animation
 * resources, and lets it pass through a Parcel. Writing and reading the slot values is left to
 * FragmentAnimator's writeToParcel and Parcel constructor, so this class adds no parcel fields of
 * its own.
 */
package com.ixtador.slbuiness.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtador.slbuiness.R;

/**
 * 水平进入的动画示例
 */
public class DefaultHorizontalAnimator extends FragmentAnimator implements Parcelable {

    /**
     * Each id is an R.anim resource; FragmentAnimatorHelper loads an animation from any slot whose
     * id is non-zero.
     */
    public DefaultHorizontalAnimator() {
        super.enter = R.anim.h_fragment_enter;
        super.exit = R.anim.h_fragment_exit;
        super.popEnter = R.anim.h_fragment_pop_enter;
        super.popExit = R.anim.h_fragment_pop_exit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DefaultHorizontalAnimator(Parcel in) {
        super(in);
    }

    /**
     * The Creator rebuilds through the protected Parcel constructor, so the object comes back as
     * this subclass; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<DefaultHorizontalAnimator> CREATOR = new Parcelable.Creator<DefaultHorizontalAnimator>() {

        public DefaultHorizontalAnimator newInstance(Parcel in) {
            return new DefaultHorizontalAnimator(in);
        }

        @Override
        public DefaultHorizontalAnimator createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public DefaultHorizontalAnimator[] newArray(int size) {
            return newInstanceArray(size);
        }

        public DefaultHorizontalAnimator[] newInstanceArray(int size) {
            return new DefaultHorizontalAnimator[size];
        }
    };
}
