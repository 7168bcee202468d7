/*
 * Gathers what a VPN connection needs before it starts. It reads the client certificates from
 * CertificateManager, then looks up the server address for the chosen country, and returns both
 * together with the country as PreparationData. Each known failure is reported as a
 * PreparationException carrying a status the caller can act on.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.CertificateManager;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.Certificate;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.PreparationException;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

import java.io.IOException;

public class PrepareConnection {
    private static final String TAG = "PREPARE_CONNECTION";
    private final String mId;
    private final Context mContext;
    private final ServerCountry mCountry;
    private final String mClientUuid;

    public PrepareConnection(Context context, String id, ServerCountry country, String uuid) {
        mId = id;
        mContext = context;
        mCountry = country;
        mClientUuid = uuid;
    }

    public PreparationData run()
            throws PreparationException {
        try {
            Certificate certs = CertificateManager.getCerts(mContext, mClientUuid);
            // Checked before any server lookup, so no server request is made without certificates.
            if (certs == null) {
                throw new PreparationException(PreparationData.Status.INVALID_CERT, "Invalid certificate");
            }
            Log.i("CertificateManager files read", certs.certificate + certs.ca);
            // Runs synchronously. An IOException or RuntimeException from it is mapped to
            // NETWORK_ERROR below.
            ServerAddress server = new GetServerAddress(mContext, mClientUuid, mCountry.getCode()).callService();
            if (server == null) {
                throw new PreparationException(PreparationData.Status.INVALID_SERVER_ADDRESS, "Invalid server address");
            }
            return new PreparationData(certs, server, mCountry);
        } catch (IOException e) {
            throw new PreparationException(PreparationData.Status.NETWORK_ERROR, "IOException from retrofit service call");
        } catch (RuntimeException e) {
            throw new PreparationException(PreparationData.Status.NETWORK_ERROR, "RuntimeException from retrofit service call");
        } catch (PreparationException e) {
            throw e;
        } catch (Exception e) {
            // Only other checked exceptions reach this point. They are printed, and run returns
            // null instead of throwing.
            e.printStackTrace();
        }

        return null;
    }
}
