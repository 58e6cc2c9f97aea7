/*
 * Mutable holder that pairs one table's EntityItemMetadata with a map of string properties. Both
 * start null and are set separately, so a reader must cope with either one being absent.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.entity;

import com.pb.spectrum.api.metadata.model.EntityItemMetadata;

import java.util.Map;

/**
 * One table of a base view: its metadata and its entity properties ("SCHEMA" and "TYPE").
 */
public class EntityMetadataContainer {

    private EntityItemMetadata entityItemMetadata;

    /**
     * Not initialized; the getter returns the map exactly as it was set, with no copy.
     */
    private Map<String, String> entityProperties;

    public EntityMetadataContainer() {
    }

    public EntityItemMetadata getEntityItemMetadata() {
        return entityItemMetadata;
    }

    public void setEntityItemMetadata(EntityItemMetadata entityItemMetadata) {
        this.entityItemMetadata = entityItemMetadata;
    }

    public Map<String, String> getEntityProperties() {
        return entityProperties;
    }

    public void setEntityProperties(Map<String, String> entityProperties) {
        this.entityProperties = entityProperties;
    }
}
