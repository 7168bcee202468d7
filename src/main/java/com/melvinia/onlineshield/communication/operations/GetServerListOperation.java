/*
 * Fetches the server list for the client UUID and source ID in the request through GetServerList.
 * The map form of the list is returned as a Serializable under the server list key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.GetServerList;
import com.melvinia.onlineshield.communication.api.data.ServerList;

import java.io.IOException;

public class GetServerListOperation implements BaseOperation {
    private static final String TAG = "GetServerListOperation";

    @Override
    public Bundle execute(
            Context context,
            RetrofitRequest requestAction
    ) throws IOException {
        String uuid = requestAction.getString("com.sos.client.uuid");
        String sourceId = requestAction.getString("com.sos.source.id");
        GetServerList request = new GetServerList(context, uuid, sourceId);

        ServerList response = request.callService();

        Bundle bundle = new Bundle();
        // getHashMap is called directly on the result, so callService must return a non-null
        // ServerList or this throws NullPointerException.
        bundle.putSerializable("com.sos.client.server.list", response.getHashMap());

        return bundle;
    }
}
