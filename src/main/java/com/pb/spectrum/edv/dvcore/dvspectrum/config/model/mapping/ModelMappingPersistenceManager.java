package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

/**
 * Persistence manager for model mappings (simple and union) of logical models.
 */
public interface ModelMappingPersistenceManager {

    /**
     * Stores a new model mapping (simple or union) and its relationships.
     */
    <T extends ModelMapping> void createModelMapping(T modelMapping);

    /**
     * Fetches the mapping of the given logical model by name, or null when there is none.
     */
    <T extends ModelMapping> T getModelMapping(String modelName, String mappingName, Class<T> modelMappingClass);

    /**
     * Replaces a stored model mapping with the given one.
     */
    <T extends ModelMapping> void updateModelMapping(T modelMapping);

    /**
     * Deletes the mapping of the given logical model, with its tables and relationships.
     */
    <T extends ModelMapping> void deleteModelMapping(String modelName, String mappingName, Class<T> modelMappingClass);

    /**
     * Lists the names of all stored model mappings.
     */
    List<String> listModelMappingNames();

    /**
     * Lists the names of the simple mappings of a logical model.
     */
    List<String> listModelMappingNamesForLogicalModel(String logicalModel);

    /**
     * Fetches the primary mapping of a logical model, or null when it has none.
     */
    ModelMapping getPrimaryMappingForLogicalModel(String logicalModel);

    /**
     * Lists the names of the union mappings of a logical model.
     */
    List<String> listModelMappingUnionNamesForLogicalModel(String logicalModelName);

    /**
     * Lists the names of the union mappings that include the given mapping.
     */
    List<String> findRelatedModelMappingUnion(String modelName, String mappingName);

    /**
     * Lists the names of the model stores that expose the given mapping.
     */
    List<String> findRelatedModelStoreNames(String modelName, String mappingName, ModelType modelType);

    /**
     * Lists the mappings of the given class for a logical model, ordered by last modification time.
     */
    <T extends ModelMapping> List<T> listModelMappingsForLogicalModel(String modelName, Class<T> modelMappingClass);

    /**
     * Stores the primary flag of the given mapping.
     */
    void updatePrimaryFlagForModelMapping(ModelMapping modelMapping);
}
