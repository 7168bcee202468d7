/*
 * Prepares a connection for the request ID, server country and client UUID in the request through
 * PrepareConnection. The result of run goes under a single preparation data key. A
 * PreparationException is turned into a PreparationData built from its status and message, so that
 * failure reaches the caller as data instead of as an exception.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.PrepareConnection;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.PreparationException;

import java.io.IOException;

public class PrepareConnectionOperation implements BaseOperation {
    @Override
    public Bundle execute(
            Context context,
            RetrofitRequest requestAction
    ) throws IOException {
        final String requestId = requestAction.getString("com.sos.request.id");
        // The country string from the request is converted with ServerCountry.fromCode before it
        // is handed to PrepareConnection.
        final ServerCountry country = ServerCountry.fromCode(requestAction.getString("com.sos.server.country"));
        final String uuid = requestAction.getString("com.sos.client.uuid");

        PreparationData preparationData;

        PrepareConnection request = new PrepareConnection(context, requestId, country, uuid);

        try {
            preparationData = request.run();
        } catch (PreparationException e) {
            preparationData = new PreparationData(e.getStatus(), e.getMessage());
        }

        Bundle bundle = new Bundle();

        bundle.putParcelable("com.sos.connection.preparation.data", preparationData);

        return bundle;

    }
}
