/*
 * Holds one logout response: message, result, code and HTTP status. It can be passed through an
 * Android Parcel, where only the three strings are carried. isSuccess reads the result string to
 * decide whether the logout went through.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Logout implements Parcelable {
    private final String message;
    private final String result;
    private final String code;
    private final int httpCode;

    public Logout(String message, String result, String code, int httpCode) {
        this.message = message;
        this.result = result;
        this.code = code;
        this.httpCode = httpCode;
    }

    /**
     * The read order must stay message, result, code, matching writeToParcel.
     */
    protected Logout(Parcel in) {
        message = in.readString();
        result = in.readString();
        code = in.readString();
        httpCode = -1; // httpCode is not written to the parcel, so it is always -1 here.
    }

    public static final Creator<Logout> CREATOR = new Creator<Logout>() {
        @Override
        public Logout createFromParcel(Parcel in) {
            return new Logout(in);
        }

        @Override
        public Logout[] newArray(int size) {
            return new Logout[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public int getHttpCode() { return httpCode; }

    /**
     * Compares the lower-cased result with "ok". For example, "OK" and "Ok" give true, while
     * "okay" gives false. result must be non-null, because toLowerCase is called on it directly.
     */
    public boolean isSuccess() { return result.toLowerCase().equals("ok"); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(result);
        dest.writeString(code);
    }
}
