package com.pb.spectrum.edv.dvcore.dvcommon.integration.baseview;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;

/**
 * Reads base view configurations from their JSON form.
 */
public class BaseViewIntegrator {

    private ObjectMapper objectMapper;

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Parses a base view configuration.
     *
     * @param baseViewConfigurationAsJSON the configuration as JSON
     * @return the configuration
     * @throws BaseViewConfigurationException when the JSON cannot be read
     */
    public BaseViewConfiguration getBaseViewConfiguration(String baseViewConfigurationAsJSON)
            throws BaseViewConfigurationException {
        try {
            return objectMapper.readValue(baseViewConfigurationAsJSON, BaseViewConfiguration.class);
        } catch (JsonProcessingException e) {
            throw new BaseViewConfigurationException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_013.name(),
                    e.getOriginalMessage(), e);
        }
    }
}
