/*
 * Supplies a FragmentAnimator set to this module's own slide resources and lets it pass through a
 * Parcel, leaving the slot values to FragmentAnimator's parcel code.
 */
package com.ixtador.slbuiness.helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.fragmentation.anim.FragmentAnimator;

/**
 * 水平进入的动画示例
 */
public class FragmentHorizontalAnimator extends FragmentAnimator implements Parcelable {

    /**
     * The resource names are not paired with the slots of the same name: enter takes enter_exit,
     * exit takes exit_exit, popEnter takes exit_enter and popExit takes enter_enter.
     */
    public FragmentHorizontalAnimator() {
        super.enter = R.anim.enter_exit;
        super.exit = R.anim.exit_exit;
        super.popEnter = R.anim.exit_enter;
        super.popExit = R.anim.enter_enter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FragmentHorizontalAnimator(Parcel in) {
        super(in);
    }

    /**
     * The Creator rebuilds through the protected Parcel constructor, so the object comes back as
     * this subclass; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<FragmentHorizontalAnimator> CREATOR = new Parcelable.Creator<FragmentHorizontalAnimator>() {

        public FragmentHorizontalAnimator newInstance(Parcel in) {
            return new FragmentHorizontalAnimator(in);
        }

        @Override
        public FragmentHorizontalAnimator createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public FragmentHorizontalAnimator[] newArray(int size) {
            return newInstanceArray(size);
        }

        public FragmentHorizontalAnimator[] newInstanceArray(int size) {
            return new FragmentHorizontalAnimator[size];
        }
    };
}
