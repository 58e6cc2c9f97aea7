/*
 * Exception for data-source browsing failures; each constructor passes its error code, message and
 * cause unchanged to MetadataException.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datasource;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Raised when a data source cannot be browsed.
 */
public class DataSourceException extends MetadataException {

    public DataSourceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public DataSourceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DataSourceException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
