/*
 * Carries an error code with a message, a cause, or both, passing each constructor's arguments
 * unchanged to the matching MetadataException constructor, so callers pick the form by whether an
 * underlying failure exists.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Raised when stored configuration cannot be read or written.
 */
public class DataFederationPersistenceException extends MetadataException {

    public DataFederationPersistenceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public DataFederationPersistenceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataFederationPersistenceException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
