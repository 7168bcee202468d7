package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of the licence extension post. Only the HTTP status is used, so it has no fields.
 */
public class Extend implements Parcelable {

    public Extend() {
    }

    protected Extend(Parcel in) {
    }

    public static final Creator<Extend> CREATOR = new Creator<Extend>() {
        @Override
        public Extend createFromParcel(Parcel in) {
            return new Extend(in);
        }

        @Override
        public Extend[] newArray(int size) {
            return new Extend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
