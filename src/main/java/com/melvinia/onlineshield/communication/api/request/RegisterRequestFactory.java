/*
 * Builds a RegisterRequest from the client UUID in app preferences and the device ID and name,
 * plus fixed string literals for the remaining fields.
 */
package com.melvinia.onlineshield.communication.api.request;

import android.content.Context;

import com.melvinia.onlineshield.Device;
import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.preferences.AppPreferences;

public class RegisterRequestFactory {
    public static RegisterRequest getRegisterRequest(Context context) {

        AppPreferences preferences = new AppPreferences(context);

        // Argument order must match the RegisterRequest constructor's parameter order, since every
        // value here is a plain string.
        return new RegisterRequest(
                preferences.getClientUuid(),
                Utils.getDeviceId(context),
                "sos",
                "4.0.1",
                "android_app",
                Device.getName(),
                "and"
        );
    }
}
