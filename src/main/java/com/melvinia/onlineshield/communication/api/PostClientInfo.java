/*
 * Reports a client's status, meaning its product version and device IPv4 address, to the service
 * under the client's status path.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.ClientInfo;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Response;

public class PostClientInfo extends BaseApi<ClientInfo> {

    private String clientUuid;
    private String ipAddress;

    public PostClientInfo(Context context, String uuid){
        super(context);
        clientUuid = uuid;
        // Read once at construction, so a later network change is not reflected in this instance.
        ipAddress = Utils.getDeviceIpV4Address(context);
    }

    @Override
    public ApiResponse<ClientInfo> getResponse(String json) {
        return new ApiResponse<>(new ClientInfo());
    }

    @Override
    public String getJson() {
        // Any failure while building the object yields an empty string instead of an exception.
        try {
            JSONObject json = new JSONObject();
            json.put("product_version", "4.0.1");
            json.put("ip_v4", ipAddress);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getPath() {
        // For example, UUID "abc" gives "abc/status/".
        return clientUuid + "/status/";
    }

    @Override
    public Response<ClientInfo> callService() throws IOException, RuntimeException {
        // Passes the UUID and the IP read at construction as call arguments rather than the
        // getJson text.
        return RetrofitClient.getInstance().getBaseAPI().
                postClientInfo(clientUuid, ipAddress).execute();
    }
}
