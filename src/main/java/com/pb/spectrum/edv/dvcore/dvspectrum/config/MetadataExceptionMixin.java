package com.pb.spectrum.edv.dvcore.dvspectrum.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson mix-in for {@link com.pb.spectrum.api.metadata.MetadataException}: the exception is
 * written as its error code and message only, without stack trace, cause or suppressed ones.
 */
@JsonIgnoreProperties({"stackTrace", "cause", "localizedMessage", "suppressed"})
public abstract class MetadataExceptionMixin {

    @JsonProperty("errorCode")
    public abstract String getErrorCode();

    @JsonProperty("message")
    public abstract String getMessage();
}
