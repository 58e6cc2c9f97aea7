package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

/**
 * A row of a base view list: the view name and the data source it reads.
 */
public class BaseViewInfo {

    private String name;
    private String dataSourceName;
    private String dataSourceType;

    public BaseViewInfo() {
    }

    public BaseViewInfo(String name, String dataSourceName, String dataSourceType) {
        this.name = name;
        this.dataSourceName = dataSourceName;
        this.dataSourceType = dataSourceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
