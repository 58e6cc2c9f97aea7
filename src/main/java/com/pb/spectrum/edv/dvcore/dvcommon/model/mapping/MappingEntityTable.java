package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

/**
 * The table of a simple mapping that fills one logical entity. Keyed by "model.mapping.table";
 * the mapped key "model.entity" names the logical entity.
 */
@GraphEntity(label = PersistenceConstants.MODEL_MAPPING_ENTITY_LABEL, key = "modelEntityKey")
public class MappingEntityTable extends MappingTable {

    private String modelEntityKey;

    private String mappedEntityKey;

    public MappingEntityTable() {
    }

    public String getModelEntityKey() {
        return modelEntityKey;
    }

    public void setModelEntityKey(String modelEntityKey) {
        this.modelEntityKey = modelEntityKey;
    }

    public String getMappedEntityKey() {
        return mappedEntityKey;
    }

    public void setMappedEntityKey(String mappedEntityKey) {
        this.mappedEntityKey = mappedEntityKey;
    }
}
