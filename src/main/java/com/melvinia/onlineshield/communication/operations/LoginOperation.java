/*
 * Logs a user in with the client UUID, username and password from the request through LoginUser.
 * The Login result and its HTTP code are returned.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.LoginUser;
import com.melvinia.onlineshield.communication.api.data.Login;

import java.io.IOException;

public class LoginOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");
        final String username = requestAction.getString("com.sos.username");
        final String password = requestAction.getString("com.sos.password");

        LoginUser request = new LoginUser(context, uuid, username, password);

        Login login = request.callService();

        Bundle bundle = new Bundle();

        // The HTTP code key is set only when a Login came back, so callers must check for it; the
        // login entry itself is always put, possibly as null.
        if (login != null) {
            bundle.putInt("com.sos.http.code", login.getHttpCode());
        }

        bundle.putParcelable("com.sos.login", login);

        return bundle;
    }
}
