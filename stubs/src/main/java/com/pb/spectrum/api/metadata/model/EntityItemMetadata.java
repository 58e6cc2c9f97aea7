package com.pb.spectrum.api.metadata.model;

import com.pb.spectrum.api.metadata.model.entity.EntityItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's table metadata: name, name in source, keys, properties and
 * columns of one table or view.
 */
public class EntityItemMetadata implements EntityItem {

    private String name;
    private String nameInSource;
    private RecordKeyMetadata primaryKey;
    private List<RecordKeyMetadata> foreignKeys = new ArrayList<>();
    private final Map<String, String> additionalDisplayProperties = new LinkedHashMap<>();
    private Boolean supportsUpdate;
    private final Map<String, String> tableProperties = new LinkedHashMap<>();
    private List<EntityItemColumnMetadata> entityColumns = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    /** The primary key, or null when the table has none. */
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

    public Map<String, String> getAdditionalDisplayProperties() {
        return additionalDisplayProperties;
    }

    public void addDisplayProperty(String key, String value) {
        additionalDisplayProperties.put(key, value);
    }

    public Boolean getSupportsUpdate() {
        return supportsUpdate;
    }

    public void setSupportsUpdate(Boolean supportsUpdate) {
        this.supportsUpdate = supportsUpdate;
    }

    public Map<String, String> getTableProperties() {
        return tableProperties;
    }

    public void addTableProperty(String key, String value) {
        tableProperties.put(key, value);
    }

    public List<EntityItemColumnMetadata> getEntityColumns() {
        return entityColumns;
    }

    public void setEntityColumns(List<EntityItemColumnMetadata> entityColumns) {
        this.entityColumns = entityColumns;
    }
}
