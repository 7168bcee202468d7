/*
 * Holds the code string of an e-mail confirmation answer and copies it across a Parcel as a single
 * string, so the answer can be parcelled like the other API types.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to an e-mail confirmation. Gson fills it from the JSON key "code".
 */
public class RegisterConfirmationDTO implements Parcelable {
    /**
     * This field has no annotation, so under Gson's default naming it is matched to its JSON key
     * by name. Renaming it changes what is read.
     */
    private final String code;

    public RegisterConfirmationDTO(String code) {
        this.code = code;
    }

    protected RegisterConfirmationDTO(Parcel in) {
        code = in.readString();
    }

    public static final Creator<RegisterConfirmationDTO> CREATOR = new Creator<RegisterConfirmationDTO>() {
        @Override
        public RegisterConfirmationDTO createFromParcel(Parcel in) {
            return new RegisterConfirmationDTO(in);
        }

        @Override
        public RegisterConfirmationDTO[] newArray(int size) {
            return new RegisterConfirmationDTO[size];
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
        dest.writeString(code);
    }
}
