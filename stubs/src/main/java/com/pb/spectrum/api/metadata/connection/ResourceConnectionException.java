package com.pb.spectrum.api.metadata.connection;

/**
 * Stand-in for the host platform's resource connection error: an unknown connection or a failed
 * read from it.
 */
public class ResourceConnectionException extends Exception {

    public ResourceConnectionException(String message) {
        super(message);
    }

    public ResourceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
