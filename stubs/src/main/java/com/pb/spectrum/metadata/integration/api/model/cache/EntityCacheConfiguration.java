package com.pb.spectrum.metadata.integration.api.model.cache;

/**
 * Stand-in for the host platform's entity cache configuration: the entity it applies to.
 */
public class EntityCacheConfiguration {

    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
