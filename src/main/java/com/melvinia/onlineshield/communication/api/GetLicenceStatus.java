/*
 * Fetches the license status for a client UUID and maps the response's "data" object into a
 * LicenceStatus. An unsuccessful reply or an unparsable body gives null, while network failures
 * from execute propagate as IOException.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Traffic;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GetLicenceStatus {
    private final String clientUuid;

    public GetLicenceStatus(final Context context, String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public LicenceStatus callService()
            throws IOException, RuntimeException {

        Response<JsonElement> response = RetrofitClient.getInstance().getBaseAPI().getLicenseStatus(clientUuid).execute();
        LicenceStatus result = null;
        try {
            if (response.isSuccessful()) {
                // The Gson element is turned back into JSON text so that org.json can parse it. A
                // body without a "data" object throws JSONException, which is logged, and the
                // method returns null.
                final JSONObject dataJson = new JSONObject(response.body().toString()).getJSONObject("data");
                // The opt getters fill in defaults for missing fields instead of failing: 0 for
                // start, end and license_type, and false for the flags. When traffic is absent,
                // null is passed to Traffic.fromJson.
                result = new LicenceStatus(
                        dataJson.optLong("start"),
                        dataJson.optLong("end"),
                        dataJson.optBoolean("active"),
                        dataJson.optBoolean("allow_connect"),
                        dataJson.optBoolean("allow_use"),
                        dataJson.optBoolean("is_expired"),
                        LicenceType.fromStatus(dataJson.optInt("license_type")),
                        Traffic.fromJson(dataJson.optJSONObject("traffic")),
                        dataJson.optBoolean("is_user_auth_required", false)
                );
            }
        } catch (JSONException e) {
            Log.e("ApiCall", "", e);
        }

        return result;
    }
}
