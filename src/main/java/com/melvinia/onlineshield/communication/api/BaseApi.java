/*
 * Base for request classes that each describe one service call: a subclass supplies callService,
 * and run executes it and wraps the Retrofit response's body, HTTP code and message into an
 * ApiResponse. Subclasses may also add request parameters, a JSON body, a path and their own
 * parsing through getResponse and getErrorResponse.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.os.Parcelable;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.request.CustomRetrofitError;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

abstract public class BaseApi<T extends Parcelable> {
    private static final String API_BASE_PATTERN = "v2/products/sos/clients/";
    private static final String API_BASE_URL = "https://api.example/";
    private Context mContext;

    public BaseApi(Context context) {
        mContext = context;
    }

    public Context getContext() { return mContext; }

    /**
     * Returns a fresh empty map on every call, so each caller gets its own map. Overriding
     * subclasses call super first and then add their own keys.
     */
    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }

    public String getJson() { return ""; }

    /**
     * The default error handling keeps only the status code. Subclasses override this to also
     * parse the exception message.
     */
    public ApiResponse<T> getErrorResponse(CustomRetrofitError exception) {
        return new ApiResponse<>(exception.getStatusCode());
    }

    abstract public ApiResponse<T> getResponse(String json);
    abstract public String getPath();
    abstract public Response<T> callService() throws IOException, RuntimeException;

    /**
     * Calls callService synchronously, and any IOException or RuntimeException from it reaches the
     * caller unchanged. A non-2xx reply still yields an ApiResponse, but with a null body.
     */
    protected ApiResponse<T> run() throws IOException, RuntimeException {
        Response<T> response = callService();
        ApiResponse<T> apiResponse = new ApiResponse<>(response.body(), response.code(), response.message());
        return apiResponse;
    }

    /**
     * Package-private so that subclasses in this package can override the path prefix, as
     * ExtendLicense does.
     */
    String getApiBasePattern() {
        return API_BASE_PATTERN;
    }

    String getApiBaseUrl() {
        return API_BASE_URL;
    }
}
