package com.melvinia.onlineshield.communication.api.request;

/**
 * Implemented by screens that show the server's error code of a failed request.
 */
public interface ApiErrorHandler {
    void onApiError(String errorCode);
}
