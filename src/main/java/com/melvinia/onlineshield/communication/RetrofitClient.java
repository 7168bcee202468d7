/*
 * Holds one set of Retrofit service interfaces for the app, built once in the private constructor
 * on the first getInstance call. BaseAPI and CertificatesAPI parse bodies with a lenient Gson
 * converter and go through an OkHttpClient that logs request lines. VPN1API and VPN2API use the
 * scalars converter, which maps bodies to plain strings. Each base URL passes through serverUrl,
 * so a system property can point all four services at another server.
 */
package com.melvinia.onlineshield.communication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvinia.onlineshield.communication.retrofitAPI.BaseAPI;
import com.melvinia.onlineshield.communication.retrofitAPI.CertificatesAPI;
import com.melvinia.onlineshield.communication.retrofitAPI.VPN1API;
import com.melvinia.onlineshield.communication.retrofitAPI.VPN2API;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    private static RetrofitClient instance;

    private BaseAPI baseAPI;
    private CertificatesAPI certificatesAPI;
    private VPN1API vpn1API;
    private VPN2API vpn2API;

    private RetrofitClient() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry credentials and key material, so only request lines are logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson));

        Retrofit.Builder scalarsBuilder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder
                .baseUrl(serverUrl(BaseAPI.API_BASE_URL))
                .client(client)
                .build();

        baseAPI = retrofit.create(BaseAPI.class);

        // The builder is reused here, so the client set for BaseAPI stays on it; CertificatesAPI
        // therefore also gets the logging client and the Gson converter, and only its base URL
        // changes.
        retrofit = builder
                .baseUrl(serverUrl(CertificatesAPI.API_BASE_URL))
                .build();

        certificatesAPI = retrofit.create(CertificatesAPI.class);

        // scalarsBuilder is never given a client, so Retrofit supplies its own default
        // OkHttpClient without the logging interceptor.
        retrofit = scalarsBuilder
                .baseUrl(serverUrl(VPN1API.API_BASE_URL))
                .build();

        vpn1API = retrofit.create(VPN1API.class);

        retrofit = scalarsBuilder
                .baseUrl(serverUrl(VPN2API.API_BASE_URL))
                .build();

        vpn2API = retrofit.create(VPN2API.class);

    }

    /**
     * The system property onlineshield.server (a base URL ending in "/") takes the place of the
     * host in url; the path after the host stays. Without the property, url stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("onlineshield.server");
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server == null ? url : server + (path < 0 ? "" : url.substring(path + 1));
    }

    /**
     * The property is read only while the first instance is built; setting onlineshield.server
     * afterwards does not change the services already created.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null)
            instance = new RetrofitClient();

        return instance;
    }


    public BaseAPI getBaseAPI() {
        return baseAPI;
    }


    public CertificatesAPI getCertificatesAPI() {
        return certificatesAPI;
    }


    public VPN1API getVpn1API() {
        return vpn1API;
    }


    public VPN2API getVpn2API() {
        return vpn2API;
    }


}
