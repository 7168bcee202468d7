/*
 * Fetches the license status for the client UUID in the request through GetLicenceStatus and
 * returns the LicenceStatus object as a parcelable under the status response key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.GetLicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;

import java.io.IOException;

public class GetLicenseStatusOperation implements BaseOperation {
    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        final String uuid = requestAction.getString("com.sos.client.uuid");

        GetLicenceStatus request = new GetLicenceStatus(context, uuid);
        LicenceStatus status = request.callService();

        Bundle bundle = new Bundle();
        // The status is stored as returned, so a null result gives a null entry.
        bundle.putParcelable("com.sos.status.response", status);

        return bundle;
    }
}
