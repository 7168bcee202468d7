/*
 * Requests a server address for the client UUID and country in the request through
 * GetServerAddress and returns the ServerAddress as a parcelable.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.GetServerAddress;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

import java.io.IOException;

public class GetServerOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");
        // The country is passed on as the raw string, unlike the preparation operation, which
        // converts it with ServerCountry.fromCode.
        final String country = requestAction.getString("com.sos.server.country");

        GetServerAddress request = new GetServerAddress(context, uuid, country);

        ServerAddress response = request.callService();

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.sos.server.address", response);

        return bundle;
    }
}
