package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.RegisterConfirmation;
import com.melvinia.onlineshield.communication.api.data.RegisterConfirmationDTO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegisterConfirmationOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");
        final String email = requestAction.getString("com.sos.email");
        final String confirmationCode = requestAction.getString("com.sos.register.confirmation.code");

        RegisterConfirmation request = new RegisterConfirmation(context, uuid, email, confirmationCode);

        Response<RegisterConfirmationDTO> response = request.callService();

        Bundle bundle = new Bundle();
        // The code is set for every response, so callers can branch on it before reading
        // com.sos.api.code.
        bundle.putInt("com.sos.http.code", response.code());

        if (response.isSuccessful()) {
            bundle.putString("com.sos.api.code", response.body().getCode());
        } else {
            // On failure, api.code holds the "code" of the error body, or the raw body text when it
            // is not JSON. string() consumes the body, so it can be read only once.
            String body = response.errorBody().string();
            try {
                body = new JSONObject(body).optString("code", body);
            } catch (JSONException e) {
                // not JSON: the raw text stays
            }
            bundle.putString("com.sos.api.code", body);
        }

        return bundle;
    }
}
