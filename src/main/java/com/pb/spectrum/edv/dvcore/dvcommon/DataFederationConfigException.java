/*
 * Base exception for configuration failures. ModelConfigurationException extends it, so catching
 * this type also catches model failures, and each constructor forwards its arguments to
 * MetadataException.
 */
package com.pb.spectrum.edv.dvcore.dvcommon;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Raised when the data virtualization configuration cannot be read or built.
 */
public class DataFederationConfigException extends MetadataException {

    public DataFederationConfigException(String errorCode, String message) {
        super(errorCode, message);
    }

    public DataFederationConfigException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataFederationConfigException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
