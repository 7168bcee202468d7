/*
 * Confirms a client's email address with a code. The normal path and the error path both parse a
 * JSON object whose "code" field becomes a RegisterConfirmationDTO, so callers get the server's
 * code even when the HTTP status signals failure.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterConfirmationDTO;
import com.melvinia.onlineshield.communication.api.request.CustomRetrofitError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegisterConfirmation extends BaseApi<RegisterConfirmationDTO> {
    private final String clientUuid;
    private final String email;
    private final String code;

    public RegisterConfirmation(final Context context, final String clientUuid, String email, String code) {
        super(context);
        this.clientUuid = clientUuid;
        this.email = email;
        this.code = code;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // Adds email and code to the map the base class creates; the UUID goes in the path
        // instead.
        HashMap<String, String> params = super.getParameters();
        params.put("email", email);
        params.put("code", code);
        return params;
    }

    @Override
    public ApiResponse<RegisterConfirmationDTO> getResponse(String json) {
        return new ApiResponse<>(parseJson(json));
    }

    @Override
    public ApiResponse<RegisterConfirmationDTO> getErrorResponse(CustomRetrofitError exception) {
        // The exception message is parsed as the JSON body. The HTTP status is kept, and the
        // message argument is left null.
        return new ApiResponse<>(parseJson(exception.getMessage()), exception.getStatusCode(), null);
    }

    private RegisterConfirmationDTO parseJson(String json) {
        // Returns null for text that is not a JSON object or that has no code field.
        RegisterConfirmationDTO result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = new RegisterConfirmationDTO(
                    jsonObject.getString("code")
            );
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    public String getPath() {
        // For example, UUID "abc" gives "abc/confirmemail/".
        return clientUuid + "/confirmemail/";
    }

    @Override
    public Response<RegisterConfirmationDTO> callService()
            throws IOException, RuntimeException {
        // Sends the UUID, email and code directly. The call is synchronous, and network failures
        // propagate as IOException.
        return RetrofitClient.getInstance().getBaseAPI().
                registerConfirmation(clientUuid, email, code).execute();
    }
}
