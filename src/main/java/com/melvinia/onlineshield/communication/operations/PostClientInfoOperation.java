/*
 * Sends client information for the UUID in the request through PostClientInfo and returns an empty
 * Bundle.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.PostClientInfo;

import java.io.IOException;

public class PostClientInfoOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {

        final String uuid = requestAction.getString("com.sos.client.uuid");
        PostClientInfo request = new PostClientInfo(context, uuid);
        // Callers learn of a failure only through an exception thrown by callService, since the
        // Bundle carries no result.
        request.callService();

        return new Bundle();

    }
}
