/*
 * Signs up a user with a username and password for a client UUID. Success replies and error
 * replies both go through parseJson, which needs result, code and message in the JSON object and
 * returns a RegisterUserDTO or null.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterUserDTO;
import com.melvinia.onlineshield.communication.api.request.CustomRetrofitError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegisterUser extends BaseApi<RegisterUserDTO> {
    private final String clientUuid;
    private final String username;
    private final String password;

    public RegisterUser(final Context context, final String clientUuid, final String username, final String password) {
        super(context);
        this.clientUuid = clientUuid;
        this.username = username;
        this.password = password;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Adds the credentials to the map the base class creates; the UUID is sent in the path.
        HashMap<String, String> params = super.getParameters();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    @Override
    public ApiResponse<RegisterUserDTO> getResponse(String json) {
        return new ApiResponse<>(parseJson(json));
    }

    @Override
    public ApiResponse<RegisterUserDTO> getErrorResponse(CustomRetrofitError exception) {
        // Treats the exception message as the error body, keeps the status code and leaves the
        // message argument null. A refusal from the server therefore still reaches the caller as a
        // parsed DTO when its JSON is complete.
        return new ApiResponse<>(parseJson(exception.getMessage()), exception.getStatusCode(), null);
    }

    @Override
    public String getPath() {
        // For example, UUID "abc" gives "abc/signup/".
        return clientUuid + "/signup/";
    }

    @Override
    public Response<RegisterUserDTO> callService()
            throws IOException, RuntimeException {
        // Synchronous. Network failures propagate as IOException and are not turned into an error
        // response here.
        return RetrofitClient.getInstance().getBaseAPI().
                registerUser(clientUuid, username, password).execute();
    }

    private RegisterUserDTO parseJson(String json) {
        // All three fields are required, and a missing one makes the result null; for example, a
        // reply with result and code but no message yields null.
        RegisterUserDTO result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = new RegisterUserDTO(
                    jsonObject.getString("result"),
                    jsonObject.getString("code"),
                    jsonObject.getString("message")
                    );
        } catch (JSONException e) {
        }
        return result;
    }
}
