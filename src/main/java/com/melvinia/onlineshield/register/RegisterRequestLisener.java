/*
 * Turns finished register and confirmation requests into calls on a RequestHandler, which
 * RegisterActivity implements. An HTTP code of 200 in the result bundle counts as success and is
 * dispatched by request type. Any other code becomes an ApiException carrying the API error code,
 * and a transport failure becomes a NetworkErrorException.
 */
package com.melvinia.onlineshield.register;

import android.accounts.NetworkErrorException;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.request.ApiException;
import com.melvinia.onlineshield.main.RetrofitRequestListener;

class RegisterRequestLisener implements RetrofitRequestListener {

    private final RequestHandler requestHandler;

    RegisterRequestLisener(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void onRequestFinished(RetrofitRequest request, Bundle result) {
        // Bundle.getInt gives 0 when the key is absent, so a result without a code takes the error
        // path, and so do other 2xx codes such as 201.
        int code = result.getInt("com.sos.http.code");
        if (code == 200) {
            final int requestType = request.getRequestType();
            switch (requestType) {
                case RequestFactory.REQUEST_TYPE_REGISTER_USER:
                    handleRegisterUser(result);
                    break;
                case RequestFactory.REQUEST_TYPE_REGISTER_USER_CONFIRMATION:
                    handleConfirmation(result);
                    break;
            }
        } else {
            handleRequestError(result);
        }
    }

    private void handleRegisterUser(Bundle result) {
        // The email for the confirmation step is taken from the result bundle, not from the form.
        final String email = result.getString("com.sos.email");
        requestHandler.onRegisterSuccess(email);
    }

    private void handleConfirmation(Bundle result) {

        requestHandler.onConfirmationSuccess();
    }

    private void handleRequestError(Bundle error) {

        final String code = error.getString("com.sos.api.code");
        requestHandler.onError(new ApiException(code));
    }

    @Override
    public void onRequestError(RetrofitRequest request, String message) {
        // The message is dropped; the handler sees only the exception type, with no API code.
        requestHandler.onError(new NetworkErrorException());
    }

    interface RequestHandler {
        void onRegisterSuccess(String email);

        void onConfirmationSuccess();

        void onError(Throwable error);
    }
}
