/*
 * Extends a license by passing the client UUID, purchase SKU, server token and purchase time from
 * the request to an ExtendLicense call. Only the HTTP status of that call is returned.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.ExtendLicense;
import com.melvinia.onlineshield.communication.api.data.Extend;

import java.io.IOException;

import retrofit2.Response;

public class ExtendLicenseOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");
        final String sku = requestAction.getString("com.sos.purchase.sku");
        final String token = requestAction.getString("com.sos.server.token");
        // The purchase time is read with getLong, so it must have been stored as a long.
        final long time = requestAction.getLong("com.sos.purchase.time");

        ExtendLicense request = new ExtendLicense(context, uuid, sku, token, time);
        Response<Extend> response = request.callService();

        Bundle bundle = new Bundle();
        // The Extend body is not returned, so callers judge the outcome from the code alone, for
        // example 200 against a 4xx value.
        bundle.putInt("com.sos.http.code", response.code());
        return bundle;
    }
}
