/*
 * Throwable whose constructor stores nothing, so getMessage carries no message; getStatusCode
 * always returns 0.
 */
package com.melvinia.onlineshield.communication.api.request;

public class CustomRetrofitError extends Throwable {
    public CustomRetrofitError(String message) {
    }

    public int getStatusCode() {
        return 0;
    }
}
