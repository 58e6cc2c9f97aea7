/*
 * Plain mutable bean for one logical-model attribute: a name, a type string and a key, with no
 * defaults or checks, so each field is null until set.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

/**
 * An attribute of a logical entity, keyed "model.entity.attribute"; mapped columns relate to it.
 */
@GraphEntity(label = PersistenceConstants.LOGICAL_MODEL_COLUMN_LABEL, key = "attributeKey")
public class Attribute {

    private String name;
    private String type;
    /**
     * The GraphEntity annotation names this field as the key, so renaming the field means changing
     * the annotation too.
     */
    private String attributeKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }
}
