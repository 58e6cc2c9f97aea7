/*
 * Extends ModelConfigurationException, so a handler for model configuration or
 * DataFederationConfigException failures also catches base view failures; each constructor passes
 * its arguments unchanged to the parent.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;

/**
 * Raised when a base view cannot be built, stored or read.
 */
public class BaseViewException extends ModelConfigurationException {

    public BaseViewException(String errorCode, String message) {
        super(errorCode, message);
    }

    public BaseViewException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public BaseViewException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
