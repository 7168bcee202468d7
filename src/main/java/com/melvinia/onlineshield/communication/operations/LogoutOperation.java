/*
 * Logs out the client identified by the UUID in the request through LogoutUser and returns the
 * Logout result together with its HTTP code.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.LogoutUser;
import com.melvinia.onlineshield.communication.api.data.Logout;

import java.io.IOException;

public class LogoutOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");

        LogoutUser request = new LogoutUser(context, uuid);

        Logout response = request.callService();

        Bundle bundle = new Bundle();

        // With no response the Bundle lacks the HTTP code key and its logout entry is null, so
        // callers must test for both.
        if (response != null) {
            bundle.putInt("com.sos.http.code", response.getHttpCode());
        }

        bundle.putParcelable("com.sos.logout", response);

        return bundle;
    }
}
