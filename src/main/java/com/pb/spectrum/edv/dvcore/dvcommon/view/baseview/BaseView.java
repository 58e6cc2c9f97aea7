package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A view over tables of one data source. A table is found by its entity name
 * (the metadata name), whatever key the table metadata map holds it under.
 */
public class BaseView implements View {

    private final String name;

    private final BaseViewMetadata metaData;

    private final DataSourceInfo sourceInfo;

    public BaseView(String name, BaseViewMetadata metaData, DataSourceInfo sourceInfo) {
        this.name = name;
        this.metaData = metaData;
        this.sourceInfo = sourceInfo;
    }

    @Override
    public String getName() {
        return name;
    }

    public BaseViewMetadata getMetaData() {
        return metaData;
    }

    public DataSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /**
     * One entry per table, naming this view and the table.
     */
    public List<BaseViewTableInfo> getTableInfo() {
        List<BaseViewTableInfo> tableInfoList = new ArrayList<>();
        for (EntityMetadataContainer container : tables()) {
            tableInfoList.add(new BaseViewTableInfo(getName(), container.getEntityItemMetadata().getName()));
        }
        return tableInfoList;
    }

    /**
     * The columns of the named table, or null when the view has no such table.
     */
    public List<EntityItemColumnMetadata> getColumns(String tableName) {
        EntityItemMetadata table = findTable(tableName);
        return table != null ? table.getEntityColumns() : null;
    }

    /**
     * The metadata of the named table, or null when the view has no such table.
     */
    public EntityItem getTable(String name) {
        return findTable(name);
    }

    private EntityItemMetadata findTable(String tableName) {
        for (EntityMetadataContainer container : tables()) {
            if (Objects.equals(container.getEntityItemMetadata().getName(), tableName)) {
                return container.getEntityItemMetadata();
            }
        }
        return null;
    }

    private Iterable<EntityMetadataContainer> tables() {
        // A view without metadata has no tables.
        if (metaData == null || metaData.getTableMetadata() == null) {
            return new ArrayList<>();
        }
        return metaData.getTableMetadata().values();
    }
}
