/*
 * Logs a client out and returns a Logout that holds the server's message, result and code together
 * with the HTTP status.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.Logout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LogoutUser {

    private final String clientUuid;

    public LogoutUser(final Context context, String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public Logout callService()
            throws IOException, RuntimeException {
        Response<JsonElement> response = RetrofitClient.getInstance().getBaseAPI().logoutUser(clientUuid).execute();

        Logout result = null;
        // There are three outcomes. A successful reply gives a parsed Logout, or null if its body
        // lacks message, result or code. Any other reply gives a Logout holding only the HTTP
        // status.
        if (response.isSuccessful()) {
            try {
                final JSONObject dataJson = new JSONObject(response.body().toString());
                result = new Logout(dataJson.getString("message"),
                        dataJson.getString("result"),
                        dataJson.getString("code"),
                        response.code());
            } catch (JSONException e) {
                Log.e("LogoutUser", "", e);
            }
        } else {
            // Callers can recognise this case by its null strings and non-2xx code.
            result = new Logout(null, null, null, response.code());
        }

        return result;
    }
}
