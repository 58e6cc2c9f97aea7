/*
 * Mapping table for a logical link. It adds to MappingTable's name and select transform the link
 * key that the GraphEntity annotation names, a mapped relationship key, and the labels of the
 * entities at both ends.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

/**
 * The table of a simple mapping that fills one logical link, named by the link, between the
 * source and target entities. Keyed by "model.mapping.link".
 */
@GraphEntity(label = PersistenceConstants.MODEL_MAPPING_JOIN_LABEL, key = "modelLinkKey")
public class MappingJoinTable extends MappingTable {

    /**
     * Named as the key by the GraphEntity annotation, so renaming this field means changing the
     * annotation as well.
     */
    private String modelLinkKey;

    private String mappedRelationshipKey;

    /**
     * Both end labels are plain strings. ModelMappingView reads only the select transform of a
     * join table, never these labels.
     */
    private String sourceEntityLabel;

    private String targetEntityLabel;

    public MappingJoinTable() {
    }

    public String getModelLinkKey() {
        return modelLinkKey;
    }

    public void setModelLinkKey(String modelLinkKey) {
        this.modelLinkKey = modelLinkKey;
    }

    public String getMappedRelationshipKey() {
        return mappedRelationshipKey;
    }

    public void setMappedRelationshipKey(String mappedRelationshipKey) {
        this.mappedRelationshipKey = mappedRelationshipKey;
    }

    public String getSourceEntityLabel() {
        return sourceEntityLabel;
    }

    public void setSourceEntityLabel(String sourceEntityLabel) {
        this.sourceEntityLabel = sourceEntityLabel;
    }

    public String getTargetEntityLabel() {
        return targetEntityLabel;
    }

    public void setTargetEntityLabel(String targetEntityLabel) {
        this.targetEntityLabel = targetEntityLabel;
    }
}
