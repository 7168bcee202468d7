/*
 * Carries one API call between threads or processes as an int type taken from RequestFactory's
 * constants plus a Bundle of named arguments. The put overloads write into the Bundle and return
 * this, so calls can be chained, and the typed getters read the values back. Implementing
 * Parcelable lets a request be written to a Parcel and rebuilt through CREATOR.
 */
package com.melvinia.onlineshield.communication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request object for RetrofitRequestManager
 */
public class RetrofitRequest implements Parcelable {
    private int mRequestType;
    private Bundle mBundle;

    public RetrofitRequest(int requestType) {
        mRequestType = requestType;
        mBundle = new Bundle();
    }

    /**
     * A later put with a key that is already present replaces the earlier value, whatever its
     * type.
     */
    public RetrofitRequest put(String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public RetrofitRequest put(String key, byte value) {
        mBundle.putByte(key, value);
        return this;
    }

    public RetrofitRequest put(String key, char value) {
        mBundle.putChar(key, value);
        return this;
    }

    public RetrofitRequest put(String key, short value) {
        mBundle.putShort(key, value);
        return this;
    }

    public RetrofitRequest put(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public RetrofitRequest put(String key, long value) {
        mBundle.putLong(key, value);
        return this;
    }

    public RetrofitRequest put(String key, float value) {
        mBundle.putFloat(key, value);
        return this;
    }

    public RetrofitRequest put(String key, double value) {
        mBundle.putDouble(key, value);
        return this;
    }

    public RetrofitRequest put(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public RetrofitRequest put(String key, CharSequence value) {
        mBundle.putCharSequence(key, value);
        return this;
    }

    public RetrofitRequest put(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    public RetrofitRequest put(String key, Parcelable[] value) {
        mBundle.putParcelableArray(key, value);
        return this;
    }

    /**
     * The Bundle getters return the type's default for a missing key or for a key holding another
     * type: null here and from getString, and 0 from getLong.
     */
    public Parcelable getParcelable(String key) {
        return mBundle.getParcelable(key);
    }

    public String getString(String key) {
        return mBundle.getString(key);
    }

    public long getLong(String key) {
        return mBundle.getLong(key);
    }

    public int getRequestType() {
        return mRequestType;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, the int first and then the
     * Bundle. The class loader lets stored Parcelable values, such as a RegisterRequest, be
     * rebuilt.
     */
    protected RetrofitRequest(Parcel in) {
        mRequestType = in.readInt();
        mBundle = in.readBundle(RetrofitRequest.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mBundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RetrofitRequest> CREATOR = new Creator<RetrofitRequest>() {
        @Override
        public RetrofitRequest createFromParcel(Parcel in) {
            return new RetrofitRequest(in);
        }

        @Override
        public RetrofitRequest[] newArray(int size) {
            return new RetrofitRequest[size];
        }
    };

}
