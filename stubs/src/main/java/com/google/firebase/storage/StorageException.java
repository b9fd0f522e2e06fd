package com.google.firebase.storage;

/**
 * Stand-in for a failed Firebase Storage operation, with its HTTP result code.
 */
public class StorageException extends Exception {
    private final int httpResultCode;

    StorageException(String message, int httpResultCode) {
        super(message);
        this.httpResultCode = httpResultCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
