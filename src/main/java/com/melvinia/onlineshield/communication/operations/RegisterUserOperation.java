/*
 * Registers a user with the client UUID, email and password from the request through RegisterUser.
 * The HTTP status, an API code and the email are returned. On success the code comes from the
 * response body; on failure it is parsed from the JSON error body when that is possible.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.RegisterUser;
import com.melvinia.onlineshield.communication.api.data.RegisterUserDTO;

import java.io.IOException;

import retrofit2.Response;

public class RegisterUserOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");
        final String email = requestAction.getString("com.sos.username");
        final String password = requestAction.getString("com.sos.password");

        RegisterUser request = new RegisterUser(context, uuid, email, password);
        Response<RegisterUserDTO> response = request.callService();

        Bundle bundle = new Bundle();
        bundle.putInt("com.sos.http.code", response.code());

        if (response.isSuccessful()) {
            bundle.putString("com.sos.api.code", response.body().getCode());
        } else {
            // string() consumes the error body, so it is read once and the text is kept for both
            // parsing and logging.
            String malformed = response.errorBody().string();


            try {
                JsonObject res = (JsonObject) new JsonParser().parse(malformed);

                // The api code key stays unset when the error JSON has no code field or cannot be
                // parsed; JSON that is not an object fails the cast and is caught below.
                if (res.has("code")) {
                    bundle.putString("com.sos.api.code", res.get("code").getAsString());
                }
            } catch (Throwable e) {
                Log.e(RegisterUserOperation.class.getSimpleName() + ".execute(...)", "Could not parse malformed JSON: " + malformed);
            }
        }

        // The email is added on both the success and failure paths.
        bundle.putString("com.sos.email", email);

        return bundle;
    }
}
