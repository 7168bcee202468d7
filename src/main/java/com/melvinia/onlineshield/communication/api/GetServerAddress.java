/*
 * Looks up the VPN server to use for a client and a country, and maps the top-level response
 * object into a ServerAddress.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GetServerAddress {
    private static final String TAG = "GetServerAddress";
    public String clientUuid;
    public String countryIso;

    public GetServerAddress(final Context context, String clientUuid, String countryIso) {
        this.clientUuid = clientUuid;
        // The code is lower-cased here, so "DE" and "de" send the same request. A null code throws
        // NullPointerException.
        this.countryIso = countryIso.toLowerCase();
    }

    public ServerAddress callService()
            throws IOException, RuntimeException {
        // Failures of execute itself propagate to the caller. An unsuccessful HTTP status leaves
        // the result null.
        Response<JsonElement> response = RetrofitClient.getInstance().getBaseAPI().getServer(clientUuid, countryIso).execute();
        ServerAddress result = null;
        if (response.isSuccessful()) {
            try {
                final JSONObject data = new JSONObject(response.body().toString());
                // ip_v4, country_iso and country_name are required, and a missing one leads to a
                // logged error and a null result. name and city_name default to empty strings, and
                // the coordinates default to NaN.
                result = new ServerAddress(data.optString("name"),
                        data.getString("ip_v4"),
                        data.getString("country_iso"),
                        data.getString("country_name"),
                        data.optString("city_name"),
                        data.optDouble("longitude"),
                        data.optDouble("latitude"));
                Log.d(TAG, result.toString());
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }

        return result;
    }
}
