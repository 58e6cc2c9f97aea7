package com.pb.spectrum.discovery.common.configuration;

/**
 * Stand-in for the host platform's discovered entity properties: what tables and columns of the
 * discovered catalog have in common, the resource connection they were read from.
 */
public abstract class EntityProperties {

    private String dataSourceConnectionName;

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public void setDataSourceConnectionName(String dataSourceConnectionName) {
        this.dataSourceConnectionName = dataSourceConnectionName;
    }
}
