/*
 * Registers the client by reading a RegisterRequest parcelable from the request and sending it
 * through RegisterClient. The Bundle holds the RegisterData body on an HTTP success and null
 * otherwise, so callers cannot tell one failure reason from another.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.RegisterClient;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

import java.io.IOException;

import retrofit2.Response;

public class RegisterClientOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        // The cast throws ClassCastException if the stored parcelable is of another type.
        final RegisterRequest request = (RegisterRequest) requestAction.getParcelable("com.sos.register.client");

        RegisterClient task = new RegisterClient(context, request);
        Response<RegisterData> response = task.callService();

        Bundle bundle = new Bundle();
        if (response.isSuccessful()) {
            bundle.putParcelable("com.sos.register.client.response", response.body());
        } else {
            bundle.putParcelable("com.sos.register.client.response", null);
        }

        return bundle;
    }
}
