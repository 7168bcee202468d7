/*
 * Registers a client with the service from a RegisterRequest, which is either built from separate
 * fields or passed in ready-made. callService sends the request's fields as call arguments.
 * getResponse maps a registration record, including its certificate and radius_password, into
 * RegisterData.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterClient extends BaseApi<RegisterData> {

    /**
     * The source of both the logged JSON and the call arguments.
     */
    RegisterRequest request;

    public RegisterClient(Context context, String clientUuid, String deviceId, String productId,
                          String productVersion, String sourceId, String name, String os) {

        super(context);
        this.request = new RegisterRequest(clientUuid, deviceId, productId,
                productVersion, sourceId, name, os);
    }

    public RegisterClient(Context context, RegisterRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public String getJson() {
        return request.getJson();
    }

    @Override
    public ApiResponse<RegisterData> getResponse(String json) {
        // Every field is required. If any field is missing, the JSONException is swallowed and the
        // ApiResponse wraps a null body; for example, a reply without radius_password yields a
        // null RegisterData.
        RegisterData result = null;
        try {
            JSONObject dataJson = new JSONObject(json);

            result = new RegisterData(
                    dataJson.getInt("id"),
                    dataJson.getString("created_at"),
                    dataJson.getString("client_uuid"),
                    dataJson.getString("device_id"),
                    dataJson.getString("certificate"),
                    dataJson.getString("product_id"),
                    dataJson.getString("product_version"),
                    dataJson.getString("os"),
                    dataJson.getString("source_id"),
                    dataJson.getString("ip_v4"),
                    dataJson.getString("name"),
                    dataJson.getString("radius_password")
                    );
        } catch (JSONException e) {
        }
        return new ApiResponse<>(result);
    }

    @Override
    public String getPath() {
        // Returns no extra path segment.
        return "";
    }

    @Override
    public Response<RegisterData> callService() throws IOException, RuntimeException {
        Call<RegisterData> call =
                RetrofitClient.getInstance().getBaseAPI().registerClient(
                        request.getClientUuid(),
                        request.getDeviceId(),
                        request.getProductId(),
                        request.getProductVersion(),
                        request.getSourceId(),
                        request.getName(),
                        request.getOs());
        // Logs the request JSON before executing and the response afterwards. execute runs
        // synchronously, and its IOException propagates.
        Log.i("RegisterClient call", getJson());
        Response<RegisterData> response = call.execute();
        Log.i("RegisterClient res", response.toString());
        return response;
    }
}
