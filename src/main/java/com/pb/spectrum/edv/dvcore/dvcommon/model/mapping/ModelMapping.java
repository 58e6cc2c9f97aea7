package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.Date;

/**
 * A model mapping: how a logical model is filled from source models. Keyed by "MODEL.MAPPING"
 * upper-cased; the simple and union kinds share the label.
 */
@GraphEntity(label = PersistenceConstants.MODEL_MAPPING_LABEL, key = "modelMappingKey")
public class ModelMapping {

    private String name;

    private String mappedModelName;

    private String modelMappingKey;

    private ModelType mappingType;

    private Date lastModifiedDateTime;

    // Queries and updates name this field, so it keeps the "is" prefix.
    private boolean isPrimaryMapping;

    public ModelMapping() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMappedModelName() {
        return mappedModelName;
    }

    public void setMappedModelName(String mappedModelName) {
        this.mappedModelName = mappedModelName;
    }

    public String getModelMappingKey() {
        return modelMappingKey;
    }

    public void setModelMappingKey(String modelMappingKey) {
        this.modelMappingKey = modelMappingKey;
    }

    public ModelType getMappingType() {
        return mappingType;
    }

    public void setMappingType(ModelType mappingType) {
        this.mappingType = mappingType;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public boolean isPrimaryMapping() {
        return isPrimaryMapping;
    }

    public void setPrimaryMapping(boolean primaryMapping) {
        this.isPrimaryMapping = primaryMapping;
    }

    /**
     * "model.mapping", with the case of both names kept.
     */
    public String getFullyQualifiedName() {
        return mappedModelName + "." + name;
    }
}
