package com.pb.spectrum.api.metadata.model;

import java.util.Objects;

/**
 * Stand-in for the host platform's entity reference: an entity's name, schema and type
 * (for example TABLE or VIEW).
 */
public class EntityInfo {

    private String entityName;
    private String schemaName;
    private String entityType;

    public EntityInfo() {
    }

    public EntityInfo(String entityName, String schemaName, String entityType) {
        this.entityName = entityName;
        this.schemaName = schemaName;
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityInfo)) {
            return false;
        }
        EntityInfo other = (EntityInfo) o;
        return Objects.equals(entityName, other.entityName)
                && Objects.equals(schemaName, other.schemaName)
                && Objects.equals(entityType, other.entityType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityName, schemaName, entityType);
    }

    @Override
    public String toString() {
        return "EntityInfo{entityName=" + entityName + ", schemaName=" + schemaName + ", entityType=" + entityType + "}";
    }
}
