package com.pb.spectrum.edv.dvcore.dvcommon;

/**
 * Raised when a physical or logical model cannot be stored, found or changed.
 */
public class ModelConfigurationException extends DataFederationConfigException {

    public ModelConfigurationException(String errorCode, String message) {
        super(errorCode, message);
    }

    public ModelConfigurationException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public ModelConfigurationException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
