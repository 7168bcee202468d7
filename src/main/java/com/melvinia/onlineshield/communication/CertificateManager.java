package com.melvinia.onlineshield.communication;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.GetCertificate;
import com.melvinia.onlineshield.communication.api.data.Certificate;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * All methods are static. The three files under private storage form one certificate set.
 */
public final class CertificateManager {

    /**
     * Returns certificate. Tries local storage, if not available downloads them from the backend.
     */
    public static Certificate getCerts(Context context, String clientUuid) {
        // Stored files win. A download happens only when any of the three files is missing or
        // unreadable.
        Certificate certificate = checkCerts(context);

        if (certificate == null) {
            return downloadAndStoreCerts(context, clientUuid);
        } else {
            return certificate;
        }
    }

    /**
     * Loads certificate form local storage.
     *
     * @return Certificate or null if certificates not stored or storage not accessible.
     */
    private static Certificate checkCerts(Context context) {
        String clientCertificate = getLocalCert(context, "client.crt");
        String clientKey = getLocalCert(context, "client.key");
        String serverCertificate = getLocalCert(context, "server.crt");

        // A partial set counts as missing, so the whole set is downloaded again.
        if (clientCertificate == null || clientKey == null || serverCertificate == null) {
            return null;
        } else {
            return new Certificate(clientCertificate, clientKey, serverCertificate);
        }
    }

    /**
     * Downloads certificate file from backend. If successful files are stored locally.
     *
     * @return Certificate or null if downloading failed
     */
    public static Certificate downloadAndStoreCerts(Context context, String clientUuid) {
        Certificate cert = new GetCertificate(context, clientUuid).run();

        if (cert != null) {
            // A download that returns null is not stored. A storing failure is only logged, and
            // the downloaded certificate is still returned.
            storeCertLocally(context, cert);
        }

        return cert;
    }

    /**
     * Stores certificate files locally.
     */
    private static void storeCertLocally(Context context, Certificate cert) {
        String clientCertificate = cert.certificate;
        String clientKey  = cert.key;
        String serverCertificate = cert.ca;

        // The files are written in this order. An IOException stops the remaining writes, and the
        // next checkCerts treats the incomplete set as missing.
        try {
            storeFile(context, clientCertificate, "client.crt");
            storeFile(context, clientKey, "client.key");
            storeFile(context, serverCertificate, "server.crt");
        } catch (IOException e) {
            Log.e("CertificateManager", e.getMessage());
        }
    }

    /**
     * utility for storage of files
     *
     * @param context
     * @param data data to store in file
     * @param filePath relative name of file to create in applications private storage
     * @throws IOException if encounter problems when storing fails
     */
    private static void storeFile(Context context, String data, String filePath) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filePath,
                Context.MODE_PRIVATE));

        outputStreamWriter.write(data);
        outputStreamWriter.close();
    }

    /**
     * Utility to read stored files from local storage
     *
     * @param context
     * @param filePath relative name of local file to read from application's private storage
     * @return string with file content or null on failure
     */
    private static String getLocalCert(Context context, String filePath) {
        String result = null;

        try {
            InputStream inputStream = context.openFileInput(filePath);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Every line is prefixed with a newline, so lines "A" and "B" give "\nA\nB",
                    // and a trailing line break is dropped. An empty file yields "", which still
                    // counts as present.
                    stringBuilder.append("\n").append(receiveString);
                }

                inputStream.close();

                result = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("CertificateManager", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("CertificateManager", "Can not read file: " + e.toString());
        }

        return result;
    }
}
