package com.pb.spectrum.api.metadata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's key metadata: a primary or foreign key, its columns in key
 * order and, for a foreign key, the entity it references.
 */
public class RecordKeyMetadata {

    private String name;
    private List<String> columnNames = new ArrayList<>();
    private String referencedEntityName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public String getReferencedEntityName() {
        return referencedEntityName;
    }

    public void setReferencedEntityName(String referencedEntityName) {
        this.referencedEntityName = referencedEntityName;
    }
}
