/*
 * Supplies a FragmentAnimator whose four transition slots point at the v_fragment animation
 * resources, and lets it pass through a Parcel. The slot values are written and read by
 * FragmentAnimator itself, so this class adds no parcel fields.
 */
package com.ixtador.slbuiness.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtador.slbuiness.R;

/**
 * 垂直进入的动画示例
 */
public class DefaultVerticalAnimator extends FragmentAnimator implements Parcelable {

    /**
     * Each id is an R.anim resource; FragmentAnimatorHelper loads an animation from any slot whose
     * id is non-zero.
     */
    public DefaultVerticalAnimator() {
        super.enter = R.anim.v_fragment_enter;
        super.exit = R.anim.v_fragment_exit;
        super.popEnter = R.anim.v_fragment_pop_enter;
        super.popExit = R.anim.v_fragment_pop_exit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DefaultVerticalAnimator(Parcel in) {
        super(in);
    }

    /**
     * The Creator rebuilds through the protected Parcel constructor, so the object comes back as
     * this subclass; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<DefaultVerticalAnimator> CREATOR = new Parcelable.Creator<DefaultVerticalAnimator>() {

        public DefaultVerticalAnimator newInstance(Parcel in) {
            return new DefaultVerticalAnimator(in);
        }

        @Override
        public DefaultVerticalAnimator createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public DefaultVerticalAnimator[] newArray(int size) {
            return newInstanceArray(size);
        }

        public DefaultVerticalAnimator[] newInstanceArray(int size) {
            return new DefaultVerticalAnimator[size];
        }
    };

}
