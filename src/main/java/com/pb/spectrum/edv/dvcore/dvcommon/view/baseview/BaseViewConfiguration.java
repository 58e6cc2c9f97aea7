/*
 * Mutable holder that BaseViewIntegrator fills from JSON through Jackson's readValue, which builds
 * it with the no-argument constructor and the setters. Each field stays null when the JSON omits
 * its member.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;

import java.util.List;

/**
 * What a base view is made from: its name, its data source and the tables chosen from it.
 * For example:
 * {"baseViewName":"Shop","dataSourceInfo":{"dataSourceName":"shop","dataSourceType":"H2"},
 * "entities":[{"entityName":"CUSTOMERS","schemaName":"PUBLIC","entityType":"TABLE"}]}
 */
public class BaseViewConfiguration {

    private String baseViewName;

    private DataSourceInfo dataSourceInfo;

    /**
     * Not defaulted to an empty list, so JSON without an "entities" member makes getEntities
     * return null rather than an empty list.
     */
    private List<EntityInfo> entities;

    public BaseViewConfiguration() {
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public DataSourceInfo getDataSourceInfo() {
        return dataSourceInfo;
    }

    public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }

    public void setEntities(List<EntityInfo> entities) {
        this.entities = entities;
    }
}
