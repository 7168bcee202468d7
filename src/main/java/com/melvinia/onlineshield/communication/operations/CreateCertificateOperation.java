/*
 * Implements the operation contract by reading the serial number entry from the request and
 * returning a new empty Bundle. No network call is made, and no result keys are set.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;

import java.io.IOException;

public class CreateCertificateOperation implements BaseOperation {

    private final String url = "createcert/";

    public CreateCertificateOperation() {
    }

    @Override
    public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {
        requestAction.getString("com.sos.serial.number");
        return new Bundle();
    }
}
