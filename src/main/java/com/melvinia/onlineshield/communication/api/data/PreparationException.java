package com.melvinia.onlineshield.communication.api.data;

/**
 * Thrown when a connection cannot be prepared; the status says which step failed.
 */
public class PreparationException extends Exception {
    private final PreparationData.Status status;

    public PreparationException(PreparationData.Status status, String message) {
        super(message);
        this.status = status;
    }

    public PreparationData.Status getStatus() {
        return status;
    }
}
