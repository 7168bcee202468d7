/*
 * Downloads the client certificate, the client key and the server certificate for one client UUID
 * through three sequential requests. The three are returned together only when all of them
 * succeed; otherwise the result is null.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.Certificate;
import com.melvinia.onlineshield.communication.retrofitAPI.CertificatesAPI;

import java.io.IOException;
import java.net.MalformedURLException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class GetCertificate {

    CertificatesAPI certificatesAPI;
    private final String TAG = "GET_CERTIFICATES";
    private final Context mContext;
    private String clientUuid;

    public GetCertificate(final Context context, String clientUuid) {
        mContext = context;
        this.clientUuid = clientUuid;
        // Resolved once per instance, so all three downloads in run share the same service
        // interface.
        certificatesAPI = RetrofitClient.getInstance().getCertificatesAPI();
    }

    public Certificate run() {
        try {
            String crt = null;
            // Each file is fetched by appending its name to the UUID; for example, UUID "abc"
            // gives "abc/client.crt".
            Response<ResponseBody> response = certificatesAPI.getClientCertificate(clientUuid+"/client.crt").execute();
            String key = null;
            String sos = null;
            if (response.isSuccessful()) {
                crt = response.body().string();
            }

            response = certificatesAPI.getClientCertificate(clientUuid+"/client.key").execute();
            if (response.isSuccessful()) {
                key =response.body().string();
            }

            response = certificatesAPI.getClientCertificate(clientUuid+"/sos.crt").execute();
            if (response.isSuccessful()) {
                sos =response.body().string();
            }

            // A failed download leaves its variable null, so one failure among the three makes run
            // return null instead of a partial Certificate. The later requests still run even
            // after an earlier one fails.
            if (crt != null && key != null && sos != null) {
                return new Certificate(crt, key, sos);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
