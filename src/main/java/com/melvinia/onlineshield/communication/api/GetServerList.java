/*
 * Fetches the countries available to a client and builds a map from upper-case country ISO code to
 * a display name in the device language. Unlike the other lookups it never returns null: an
 * unsuccessful reply or a malformed body is raised as IOException.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.api.data.ServerList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GetServerList {
    private static final String TAG = "GetServerList";
    private final String clientUuid;
    private final String sourceId;

    public GetServerList(final Context context, String clientUuid, String sourceId) {
        this.clientUuid = clientUuid;
        this.sourceId = sourceId;
    }

    public ServerList callService()
            throws IOException, RuntimeException {
        final Response<JsonElement> response = RetrofitClient.getInstance().getBaseAPI().
                getServerList(clientUuid,sourceId).execute();
        // Lower-cased so it can be compared with the language keys of each entry's strings object;
        // for example, a device set to German gives "de".
        final String currentLanguage = Locale.getDefault().getLanguage().toLowerCase();

        final HashMap<String, String> serverList = new HashMap<>();
        if (response.isSuccessful()) {
            try {
                final JSONObject dataObject = new JSONObject(response.body().toString()).getJSONObject("data");
                // org.json gives no defined key order and a HashMap keeps none, so the result has
                // no order.
                final Iterator<?> keys = dataObject.keys();
                while( keys.hasNext() ) {
                    String countryIso = (String)keys.next();
                    JSONObject server = dataObject.getJSONObject(countryIso);
                    JSONObject strings = server.getJSONObject("strings");
                    // Fall back to English per entry when the device language is missing
                    String language = currentLanguage;
                    if(!strings.has(language)) {
                        language = "en";
                    }
                    // This check is needed because the English fallback may be absent too. Such an
                    // entry is skipped instead of failing the whole list; for example, device
                    // language "fr" with strings only in "de" drops that country.
                    if(strings.has(language)) {
                        JSONObject nameStrings = strings.getJSONObject(language);
                        String name = nameStrings.getString("name");
                        // Keys are upper-cased, so two entries that differ only in case collapse
                        // into one, and whichever is iterated later wins.
                        serverList.put(countryIso.toUpperCase(), name);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getResponse", e);
                // A single malformed entry, for example one with no strings object or no name,
                // discards every country collected so far. The caller gets an exception, not a
                // partial list.
                serverList.clear();
                throw new IOException("Error during getServerList");
            }
        } else {
            throw new IOException("Error during getServerList");
        }

        return new ServerList(serverList);
    }
}
