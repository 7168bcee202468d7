/*
 * Common contract for the operations: each reads its inputs from the request and returns its
 * results as keys in a Bundle.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;

import java.io.IOException;

public interface BaseOperation {
    Bundle execute(Context context, RetrofitRequest requestAction)
            throws IOException;
}
