/*
 * Supplies a FragmentAnimator with all four transition ids set to 0, and lets it pass through a
 * Parcel by delegating to FragmentAnimator's writeToParcel and Parcel constructor.
 */
package com.ixtador.slbuiness.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 无动画
 */
public class DefaultNoAnimator extends FragmentAnimator implements Parcelable {

    /**
     * Zero is the sentinel FragmentAnimatorHelper checks: it substitutes R.anim.no_anim for enter,
     * exit and popEnter, and R.anim.pop_exit_no_anim for popExit.
     */
    public DefaultNoAnimator() {
        super.enter = 0;
        super.exit = 0;
        super.popEnter = 0;
        super.popExit = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DefaultNoAnimator(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds through the Parcel constructor so the unparcelled object keeps this type.
     */
    public static final Parcelable.Creator<DefaultNoAnimator> CREATOR = new Parcelable.Creator<DefaultNoAnimator>() {

        public DefaultNoAnimator newInstance(Parcel in) {
            return new DefaultNoAnimator(in);
        }

        @Override
        public DefaultNoAnimator createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public DefaultNoAnimator[] newArray(int size) {
            return newInstanceArray(size);
        }

        public DefaultNoAnimator[] newInstanceArray(int size) {
            return new DefaultNoAnimator[size];
        }
    };
}
