/*
 * Downloads the client certificate, client key and server certificate for a serial number and
 * saves them in the app's files directory. execute sets the target directory, then calls getFile
 * once per file in that order. The resulting Bundle holds the three absolute paths, or is null if
 * any step throws.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvinia.onlineshield.communication.RetrofitClient;
import com.melvinia.onlineshield.communication.RetrofitRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetCertificatesOperation implements BaseOperation {

    public final String API_ENDPOINT = RetrofitClient.serverUrl("https://www.vpn.vendor.example/scripts/products/sos/");
    private final String ENDPOINT = "getcert/";
    private final String TAG = "GET_CERTIFICATES";
    /**
     * Set by execute before any download; getFile throws IOException while it is still null.
     */
    private File certificateDir;

    /**
     * Sends a GET to API_ENDPOINT + "getcert/" + fileQuery, creates the directory if needed,
     * streams the response into targetFileName inside it, overwriting any earlier file, and
     * returns that file's absolute path.
     */
    public String getFile(String fileQuery, String targetFileName) throws MalformedURLException, IOException {
        File dir = certificateDir;
        if (dir == null) {
            throw new IOException("Certificate directory is not available");
        }
        HttpURLConnection connection =
                (HttpURLConnection) new URL(API_ENDPOINT + ENDPOINT + fileQuery).openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(true);
        connection.connect();


        dir.mkdirs();
        File file = new File(dir, targetFileName);
        Log.i(TAG, file.getAbsolutePath());
        FileOutputStream fileOutput = new FileOutputStream(file);
        InputStream inputStream = connection.getInputStream();
        byte[] buffer = new byte[1024];
        int bufferLength = 0; //used to store a temporary size of the buffer

        // read returns -1 at end of stream, which ends the copy; each pass writes only the bytes
        // actually read.
        while ((bufferLength = inputStream.read(buffer)) > 0) {
            fileOutput.write(buffer, 0, bufferLength);
        }

        fileOutput.close();
        return file.getAbsolutePath();
    }

    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        certificateDir = new File(context.getFilesDir(), "steganossos");
        String serial = requestAction.getString("com.sos.serial.number");
        Log.i(TAG, "Serial is :" + serial + "....");
        Bundle bundle = null;
        try {
            // For serial "A1" the queries are "?file=A1.crt" and "?file=A1.key"; the server
            // certificate is always requested as "?file=sos.crt".
            String clientCrtQuery = String.format("?file=%s.crt", serial);
            String clientKeyQuery = String.format("?file=%s.key", serial);
            String serverCrtQuery = String.format("?file=%s.crt", "sos");
            String clientKeyTarget = "client.key";
            String clientCrtTarget = "client.crt";
            String serverCrtTarget = "server.crt";
            String clientCert = getFile(clientCrtQuery,clientCrtTarget);
            String clientKey = getFile(clientKeyQuery, clientKeyTarget);
            String serverCert = getFile(serverCrtQuery, serverCrtTarget);

            bundle = new Bundle();
            bundle.putString("com.sos.client.cert.location", clientCert);
            bundle.putString("com.sos.client.key.location", clientKey);
            bundle.putString("com.sos.server.cert.location", serverCert);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Exceptions are logged, not rethrown, so callers get null rather than a partial Bundle
        // when any of the three downloads fails.
        return bundle;
    }
}
