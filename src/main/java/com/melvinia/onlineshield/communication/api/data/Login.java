/*
 * Holds one login response: a nested LoginData, code, result and message strings, and the HTTP
 * status. It can be sent through an Android Parcel. Only data, code, result and message travel
 * through the parcel. Getters expose the fields unchanged, and toString lists every field except
 * the HTTP status.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Login implements Parcelable {
    private final LoginData data;
    private final String code;
    private final int httpCode;
    private final String result;
    private final String message;

    public Login(LoginData data, String code, int httpCode, String result, String message) {
        this.data = data;
        this.code = code;
        this.httpCode = httpCode;
        this.result = result;
        this.message = message;
    }

    /**
     * Fields are read back in the same order that writeToParcel writes them: data, code, result,
     * message. Reordering either method alone would put each string into the wrong field.
     */
    protected Login(Parcel in) {
        data = in.readParcelable(LoginData.class.getClassLoader());
        code = in.readString();
        result = in.readString();
        message = in.readString();
        httpCode = -1; // httpCode is not written to the parcel, so it is always -1 here.
    }

    public static final Creator<Login> CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel in) {
            return new Login(in);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };

    public LoginData getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public int getHttpCode() { return httpCode; }

    public String getResult() { return result; }

    public String getMessage() {return message; }

    @Override
    public String toString() {
        return "Login{" +
                "data=" + data +
                ", code='" + code + '\'' +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The nested LoginData is written with the caller's flags. The three strings follow in the
     * order that the parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(code);
        dest.writeString(result);
        dest.writeString(message);
    }
}
