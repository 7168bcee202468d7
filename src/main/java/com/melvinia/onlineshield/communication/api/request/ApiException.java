package com.melvinia.onlineshield.communication.api.request;

/**
 * A request the server answered with an error; code is the server's own error code, which may be
 * null.
 */
public class ApiException extends Exception {
    private final String code;

    public ApiException(String code) {
        super(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
