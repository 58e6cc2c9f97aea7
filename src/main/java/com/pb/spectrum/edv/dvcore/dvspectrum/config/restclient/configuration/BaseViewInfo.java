package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

/**
 * A row of a base view list: the view name and the data source it reads.
 */
public class BaseViewInfo {

    private final String name;
    private final String dataSourceName;
    private final String dataSourceType;

    public BaseViewInfo(String name, String dataSourceName, String dataSourceType) {
        this.name = name;
        this.dataSourceName = dataSourceName;
        this.dataSourceType = dataSourceType;
    }

    public String getName() {
        return name;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }
}
