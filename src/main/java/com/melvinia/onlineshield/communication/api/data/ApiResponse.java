package com.melvinia.onlineshield.communication.api.data;

/**
 * Result of a BaseApi call: the parsed body (null when there is none), the HTTP status and the
 * status message.
 */
public class ApiResponse<T> {
    private final T data;
    private final int code;
    private final String message;

    /**
     * An error response that carries only the status code.
     */
    public ApiResponse(int code) {
        this(null, code, null);
    }

    /**
     * A parsed body without a known status.
     */
    public ApiResponse(T data) {
        this(data, 0, null);
    }

    public ApiResponse(T data, int code, String message) {
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
