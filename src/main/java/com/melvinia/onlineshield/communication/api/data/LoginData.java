/*
 * Carries the one URL from a login response's data object and copies it across a Parcel as a
 * single string, written and read in the same place.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "data" object of a login response: a URL the server hands back.
 */
public class LoginData implements Parcelable {
    private final String url;

    public LoginData(String url) {
        this.url = url;
    }

    protected LoginData(Parcel in) {
        // readString gives null when writeString was given null, so a missing url stays null after
        // the round trip.
        url = in.readString();
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LoginData{url='" + url + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
