package com.pb.spectrum.api.metadata;

/**
 * Stand-in for the host platform's metadata exception: a checked exception carrying an error code.
 */
public class MetadataException extends Exception {

    private final String errorCode;

    public MetadataException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MetadataException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MetadataException(String errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
