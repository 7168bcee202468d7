/*
 * Sends a login for a client with a username and password and turns the reply into a Login. The
 * JSON is read from the success body, or from the error body when the status signals an error.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.communication.api.data.LoginData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LoginUser {
    private static final String TAG = "LoginUser";
    private final String clientUuid;
    private final String username;
    private final String password;

    public LoginUser(final Context context, final String clientUuid, final String username, final String password) {
        this.clientUuid = clientUuid;
        this.username = username;
        this.password = password;
    }

    public Login callService()
            throws IOException, RuntimeException {
        Response<JsonElement> response = RetrofitClient.getInstance().getBaseAPI().loginUser(clientUuid, username, password).execute();

        Login result = null;
        try {
            // errorBody().string() consumes the error body, so it can be read only once.
            JSONObject data = response.isSuccessful() ?
                    new JSONObject(response.body().toString()) : new JSONObject(response.errorBody().string());
            LoginData loginData = null;
            // The data object is optional; without it loginData stays null and is passed as null.
            if (data.has("data")) {
                JSONObject dataObject = data.getJSONObject("data");
                loginData = new LoginData(dataObject.optString("url"));
            }
            // code, result and message default to empty strings when they are absent. The HTTP
            // status comes from the response, not from the body.
            result = new Login(loginData,
                    data.optString("code"),
                    response.code(),
                    data.optString("result"),
                    data.optString("message"));
        } catch (JSONException e) {
        }

        // Null when either body is not a JSON object, because the JSONException is swallowed.
        return result;
    }
}
