package com.pb.spectrum.api.metadata.datasourceinfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Stand-in for the host platform's data source reference: a resource connection's name and type.
 */
public class DataSourceInfo {

    private String dataSourceName;
    private String dataSourceType;

    public DataSourceInfo() {
    }

    public DataSourceInfo(String dataSourceName, String dataSourceType) {
        this.dataSourceName = dataSourceName;
        this.dataSourceType = dataSourceType;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    /** Identifies the data source as "type:name". */
    @JsonIgnore
    public String getUniqueID() {
        return dataSourceType + ":" + dataSourceName;
    }
}
