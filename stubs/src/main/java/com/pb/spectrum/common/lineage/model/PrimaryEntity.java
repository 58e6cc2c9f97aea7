package com.pb.spectrum.common.lineage.model;

import java.util.Map;

/**
 * Stand-in for the host platform's lineage primary entity: the vertex (label, key property =
 * value) and the properties to merge into it.
 */
public class PrimaryEntity {

    private final String label;
    private final String keyProperty;
    private final Object keyValue;
    private Map<String, Object> entityProperties;

    public PrimaryEntity(String label, String keyProperty, Object keyValue) {
        this.label = label;
        this.keyProperty = keyProperty;
        this.keyValue = keyValue;
    }

    public String getLabel() {
        return label;
    }

    public String getKeyProperty() {
        return keyProperty;
    }

    public Object getKeyValue() {
        return keyValue;
    }

    public Map<String, Object> getEntityProperties() {
        return entityProperties;
    }

    public void setEntityProperties(Map<String, Object> entityProperties) {
        this.entityProperties = entityProperties;
    }
}
