package com.pb.spectrum.edv.dvcore.dvcommon.integration.baseview;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Raised when a base view configuration cannot be read from its JSON form.
 */
public class BaseViewConfigurationException extends MetadataException {

    public BaseViewConfigurationException(String errorCode, String message) {
        super(errorCode, message);
    }

    public BaseViewConfigurationException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public BaseViewConfigurationException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
