/*
 * Mutable bean for one logical entity: its name, the key that the GraphEntity annotation names,
 * and the attributes it owns.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity of a logical model, keyed "model.entity".
 */
@GraphEntity(label = PersistenceConstants.LOGICAL_MODEL_ENTITY_LABEL, key = "entityKey")
public class Entity {

    private String name;
    private String entityKey;
    /**
     * Starts as an empty mutable list, so attributes can be added without calling the setter. The
     * getter returns this same live list, and nothing stops the setter from storing null.
     */
    private List<Attribute> attributes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
