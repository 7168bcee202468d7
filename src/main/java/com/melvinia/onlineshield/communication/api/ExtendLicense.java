/*
 * Describes the license-extension request for an in-app purchase. The client UUID, SKU, purchase
 * token and purchase time are held immutable and sent through the base Retrofit API when
 * callService runs.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Extend;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

public class ExtendLicense extends BaseApi<Extend> {
    private final String clientUuid;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;

    public ExtendLicense(Context context, String clientUuid, String sku, String token, long time) {
        super(context);
        this.clientUuid = clientUuid;
        this.sku = sku;
        this.purchaseToken = token;
        this.purchaseTime = time;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> params = super.getParameters();
        params.put("client_uuid", clientUuid);
        params.put("sku", sku);
        params.put("purchase_token", purchaseToken);
        params.put("purchase_time", String.valueOf(purchaseTime));
        return params;
    }

    @Override
    public ApiResponse<Extend> getResponse(String json) {
        return new ApiResponse<>(new Extend());
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public Response<Extend> callService()
            throws IOException, RuntimeException {
        // Executes synchronously on the calling thread, so it must not run on the Android main
        // thread. Network failures propagate as IOException.
        return RetrofitClient.getInstance().getBaseAPI().extendLicense(clientUuid, sku, purchaseToken, purchaseTime).execute();
    }

    @Override
    String getApiBasePattern() {
        return "v2/license/playstore_client/extend/";
    }
}
