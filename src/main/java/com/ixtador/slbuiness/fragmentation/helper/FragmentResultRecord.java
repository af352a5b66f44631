/*
 * Carries a request code, a result code and a result Bundle, and can be written to and read back
 * from a Parcel. resultCode starts at 0 and resultData may stay null.
 */
package com.ixtador.slbuiness.fragmentation.helper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FragmentResultRecord implements Parcelable {

    public int requestCode;
    public int resultCode = 0;
    public Bundle resultData;


    public FragmentResultRecord() {
    }

    protected FragmentResultRecord(Parcel in) {
        // Reads in the same order writeToParcel writes: requestCode, resultCode, resultData;
        // changing one order without the other mixes up the values.
        requestCode = in.readInt();
        resultCode = in.readInt();
        resultData = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        // A null resultData round-trips as null through writeBundle and readBundle.
        dest.writeBundle(resultData);
    }

    /**
     * Rebuilds through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<FragmentResultRecord> CREATOR = new Parcelable.Creator<FragmentResultRecord>() {

        public FragmentResultRecord newInstance(Parcel in) {
            return new FragmentResultRecord(in);
        }


        @Override
        public FragmentResultRecord createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public FragmentResultRecord[] newArray(int size) {
            return newInstanceArray(size);
        }

        public FragmentResultRecord[] newInstanceArray(int size) {
            return new FragmentResultRecord[size];
        }
    };
}
