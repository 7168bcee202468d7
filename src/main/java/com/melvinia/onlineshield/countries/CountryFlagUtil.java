package com.melvinia.onlineshield.countries;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.retrofitAPI.BaseAPI;

/**
 * Where the flag images of the server countries are.
 */
public final class CountryFlagUtil {

    private CountryFlagUtil() {
    }

    /**
     * The flag image on the API host (moved with it by the server setting), by lower-case code.
     */
    public static String getUrlFor(String code) {
        return RetrofitClient.serverUrl(BaseAPI.API_BASE_URL) + "static/flags/" + code.toLowerCase() + ".png";
    }
}
