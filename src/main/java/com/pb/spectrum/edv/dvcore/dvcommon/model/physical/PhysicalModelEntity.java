/*
 * Mutable bean persisted as a graph node under the physical entity label. Every field starts null
 * except entityColumns, which starts as an empty list so columns can be added at once;
 * foreignKeys, the property maps and supportsUpdate have no such default. The getters hand out the
 * held lists and maps themselves, so a change made through them changes this entity.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.physical;

import com.pb.spectrum.api.metadata.model.RecordKeyMetadata;
import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A table of a stored base view. Keyed by "model.entity".
 */
@GraphEntity(label = PersistenceConstants.PHYSICAL_MODEL_ENTITY_LABEL, key = "entityKey")
public class PhysicalModelEntity {

    private String name;

    /**
     * Held alongside entityKey; nothing here keeps it in step with the model part of that key.
     */
    private String modelName;

    /**
     * The annotation names this field by the string "entityKey", so renaming one needs the other
     * renamed too.
     */
    private String entityKey;

    /**
     * Kept apart from name, so the two may differ; nothing here derives one from the other.
     */
    private String nameInSource;

    private Map<String, String> entitySchemaProperties;

    private RecordKeyMetadata primaryKey;

    /**
     * Null until set, unlike entityColumns, so a caller must check it before iterating.
     */
    private List<RecordKeyMetadata> foreignKeys;

    private Map<String, String> optionalDisplayProperties;

    /**
     * A Boolean, so null means unset; isSupportsUpdate returns it as is, and unboxing an unset
     * value into boolean throws NullPointerException.
     */
    private Boolean supportsUpdate;

    private Map<String, String> translatorProperties;

    private List<PhysicalModelEntityColumn> entityColumns = new ArrayList<>();

    public PhysicalModelEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    public Map<String, String> getEntitySchemaProperties() {
        return entitySchemaProperties;
    }

    public void setEntitySchemaProperties(Map<String, String> entitySchemaProperties) {
        this.entitySchemaProperties = entitySchemaProperties;
    }

    public RecordKeyMetadata getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(RecordKeyMetadata primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<RecordKeyMetadata> getForeignKeys() {
        return foreignKeys;
    }

    public void setForeignKeys(List<RecordKeyMetadata> foreignKeys) {
        this.foreignKeys = foreignKeys;
    }

    public Map<String, String> getOptionalDisplayProperties() {
        return optionalDisplayProperties;
    }

    public void setOptionalDisplayProperties(Map<String, String> optionalDisplayProperties) {
        this.optionalDisplayProperties = optionalDisplayProperties;
    }

    public Boolean isSupportsUpdate() {
        return supportsUpdate;
    }

    public void setSupportsUpdate(Boolean supportsUpdate) {
        this.supportsUpdate = supportsUpdate;
    }

    public Map<String, String> getTranslatorProperties() {
        return translatorProperties;
    }

    public void setTranslatorProperties(Map<String, String> translatorProperties) {
        this.translatorProperties = translatorProperties;
    }

    public List<PhysicalModelEntityColumn> getEntityColumns() {
        return entityColumns;
    }

    /**
     * Replaces the list outright; passing null makes getEntityColumns return null despite the
     * field's empty-list default.
     */
    public void setEntityColumns(List<PhysicalModelEntityColumn> entityColumns) {
        this.entityColumns = entityColumns;
    }
}
