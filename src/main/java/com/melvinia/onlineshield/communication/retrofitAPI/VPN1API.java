/*
 * Retrofit GET against the first fixed base URL, returning the IP script's reply as plain text.
 */
package com.melvinia.onlineshield.communication.retrofitAPI;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VPN1API {
    String API_BASE_URL = "https://vpn1.vendor.example";

    @GET("/scripts/ip/index.php/")
    Call<String> getMyIp();
}
