package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a sign-up. Gson fills it from the JSON keys "result", "code" and "message".
 */
public class RegisterUserDTO implements Parcelable {
    private final String result;
    private final String code;
    private final String message;

    public RegisterUserDTO(String result, String code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: result, code, message.
     */
    protected RegisterUserDTO(Parcel in) {
        result = in.readString();
        code = in.readString();
        message = in.readString();
    }

    public static final Creator<RegisterUserDTO> CREATOR = new Creator<RegisterUserDTO>() {
        @Override
        public RegisterUserDTO createFromParcel(Parcel in) {
            return new RegisterUserDTO(in);
        }

        @Override
        public RegisterUserDTO[] newArray(int size) {
            return new RegisterUserDTO[size];
        }
    };

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(code);
        dest.writeString(message);
    }
}
