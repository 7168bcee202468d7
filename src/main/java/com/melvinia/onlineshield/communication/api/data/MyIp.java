/*
 * Wraps a single IP address string that Gson fills from JSON and that can also cross a Parcel.
 * toString returns the bare address.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyIp implements Parcelable {

    /**
     * Gson maps the JSON key "id" onto this field, so the response must carry the address under
     * that key.
     */
    @SerializedName("id") private final String ip;

    public MyIp(String ip) {
        this.ip = ip;
    }

    protected MyIp(Parcel in) {
        ip = in.readString();
    }

    public static final Creator<MyIp> CREATOR = new Creator<MyIp>() {
        @Override
        public MyIp createFromParcel(Parcel in) {
            return new MyIp(in);
        }

        @Override
        public MyIp[] newArray(int size) {
            return new MyIp[size];
        }
    };

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return ip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
    }
}
