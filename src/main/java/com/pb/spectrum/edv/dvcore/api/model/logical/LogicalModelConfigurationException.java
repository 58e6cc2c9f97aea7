/*
 * Exception type for logical-model failures; each of its three constructors passes the error code,
 * plus a message, a cause or both, straight to MetadataException.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Raised when a logical model cannot be stored, found or changed.
 */
public class LogicalModelConfigurationException extends MetadataException {

    public LogicalModelConfigurationException(String errorCode, String message) {
        super(errorCode, message);
    }

    public LogicalModelConfigurationException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public LogicalModelConfigurationException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
