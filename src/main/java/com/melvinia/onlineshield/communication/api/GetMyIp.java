/*
 * Process-wide singleton that asks one of two VPN-side services for the caller's IP address and
 * retries failed network attempts. It holds one Retrofit call per server and replaces that call
 * with a clone before every attempt, because a Retrofit call can be executed only once.
 */
package com.melvinia.onlineshield.communication.api;

import android.util.Log;

import com.melvinia.onlineshield.communication.RetrofitClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GetMyIp {

    private Call<String> call1;
    private Call<String> call2;

    private static volatile GetMyIp INSTANCE;

    /**
     * toString yields the string that run's switch expects; for example, ServerRouted.toString()
     * gives "1", which selects the first call.
     */
    public enum ServerId {
        ServerRouted("1"),
        ServerNotRouted("2");

        String value;

        ServerId(String val) { value = val; }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Uses double-checked locking: the volatile field makes the built instance visible to other
     * threads once it is published, and the lock keeps two threads from both creating one.
     */
    public static GetMyIp getInstance() {
        if(INSTANCE == null) {
            synchronized(GetMyIp.class) {
                if(INSTANCE == null) {
                    INSTANCE = new GetMyIp();
                }
            }
        }

        return INSTANCE;
    }

    private GetMyIp() {
        call1 = RetrofitClient.getInstance().getVpn1API().getMyIp();
        call2 = RetrofitClient.getInstance().getVpn2API().getMyIp();
    }

    /**
     * Makes at most three attempts. Only an IOException leads to another try; any HTTP reply, even
     * one with an error status, ends the loop. Returns null when all three attempts fail.
     */
    public Response<String> run(String serverId) throws Exception {
        int tryCount = 3;
        Response<String> response = null;

        while (tryCount > 0 && response == null) {
            try {
                switch (serverId) {
                    case "1":
                        // Cancelling first stops the previous execution if it is still running,
                        // and then a fresh clone is executed.
                        call1.cancel();
                        call1 = call1.clone();
                        response = call1.execute();
                        break;
                    case "2":
                        call2.cancel();
                        call2 = call2.clone();
                        response = call2.execute();
                        break;
                    // An unknown id throws an IOException that is caught like a network failure,
                    // so after three attempts run returns null.
                    default:
                        throw new IOException();
                }

            } catch (IOException e) {
                Log.e("GET_MY_IP", String.valueOf(e.getMessage()));
            }
            tryCount--;
        }

        return response;
    }
}
