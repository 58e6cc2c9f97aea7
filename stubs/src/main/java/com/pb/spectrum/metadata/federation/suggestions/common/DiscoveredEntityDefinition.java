package com.pb.spectrum.metadata.federation.suggestions.common;

import com.pb.spectrum.discovery.common.configuration.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's discovered entity definition: a table of the discovered catalog
 * and its columns.
 */
public class DiscoveredEntityDefinition {

    private Entity tableEntity;
    private List<Entity> columnList = new ArrayList<>();

    public Entity getTableEntity() {
        return tableEntity;
    }

    public void setTableEntity(Entity tableEntity) {
        this.tableEntity = tableEntity;
    }

    public List<Entity> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<Entity> columnList) {
        this.columnList = columnList;
    }
}
