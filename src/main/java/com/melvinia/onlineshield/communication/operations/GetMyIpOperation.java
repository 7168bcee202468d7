/*
 * Asks GetMyIp for the IP reported for the server ID in the request and returns that string under
 * the client IP key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.GetMyIp;

import java.io.IOException;

public class GetMyIpOperation implements BaseOperation {
    private static final String TAG = "GET_MY_IP_OPERATION";

    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String serverId = requestAction.getString("com.sos.server.id");
        // Defaults to the empty string, which is what the Bundle holds if anything inside the try
        // throws.
        String ip = "";
        try {
            ip = GetMyIp.getInstance().run(serverId).body();
            Log.d(TAG, ip);
        } catch (Exception ex) {
            // String.valueOf lets the log line be written even when the exception has no message.
            Log.e(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.sos.client.ip", ip);
        return bundle;
    }
}
