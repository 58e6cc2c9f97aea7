package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.discovery.catalog.DiscoveredCatalog;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes.ModelMappingErrorCodes;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;

/**
 * Reads model mappings for the views of logical models, and the discovered-catalog tables that
 * mappings select from. A missing mapping or table is reported as a ModelConfigurationException.
 */
public class ModelMappingConfigurationManager {

    private ModelMappingPersistenceManager modelMappingPersistenceManager;
    private DiscoveredCatalog discoveredCatalog;

    public void setModelMappingPersistenceManager(ModelMappingPersistenceManager modelMappingPersistenceManager) {
        this.modelMappingPersistenceManager = modelMappingPersistenceManager;
    }

    public void setDiscoveredCatalog(DiscoveredCatalog discoveredCatalog) {
        this.discoveredCatalog = discoveredCatalog;
    }

    /**
     * The primary mapping of the logical model, simple or union, or null when it has none.
     */
    public ModelMapping getPrimaryMappingForLogicalModel(String model) throws ModelConfigurationException {
        return modelMappingPersistenceManager.getPrimaryMappingForLogicalModel(model);
    }

    /**
     * The simple mapping of the logical model with the given name.
     */
    public ModelMappingSimple getModelMapping(String model, String mapping) throws ModelConfigurationException {
        return getExistingMapping(model, mapping, ModelMappingSimple.class);
    }

    /**
     * The union mapping of the logical model with the given name.
     */
    public ModelMappingUnion getModelMappingUnion(String model, String mapping) throws ModelConfigurationException {
        return getExistingMapping(model, mapping, ModelMappingUnion.class);
    }

    /**
     * The discovered-catalog table with the given id ("connection_/SCHEMA/TYPE/TABLE").
     */
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ModelConfigurationException {
        DiscoveredEntityDefinition entityDefinition;
        try {
            entityDefinition = discoveredCatalog.getDiscoveredEntityDefinition(tableId);
        } catch (ResourceConnectionException e) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
        }
        if (entityDefinition == null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail());
        }
        return entityDefinition;
    }

    private <T extends ModelMapping> T getExistingMapping(String model, String mapping, Class<T> mappingClass)
            throws ModelConfigurationException {
        T modelMapping = modelMappingPersistenceManager.getModelMapping(model, mapping, mappingClass);
        if (modelMapping == null) {
            throw new ModelConfigurationException(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.name(),
                    String.format(ModelMappingErrorCodes.SDF_CFG_MM_NOT_FOUND.getDetail(), mapping, model));
        }
        return modelMapping;
    }
}
