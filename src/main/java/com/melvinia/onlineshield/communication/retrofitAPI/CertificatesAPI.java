/*
 * Retrofit service for downloading a client certificate as a stream.
 */
package com.melvinia.onlineshield.communication.retrofitAPI;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CertificatesAPI {
    String API_BASE_URL = "https://dj1.vendor.example/v2/products/sos/clients/";

    @Streaming
    @GET()
    Call<ResponseBody> getClientCertificate(@Url String client_uuid);
}
