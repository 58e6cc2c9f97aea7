package com.pb.spectrum.discovery.common.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's discovered table properties: the connection's type, the
 * translator properties and the schema properties ("SCHEMA" and "TYPE").
 */
public class TableProperty extends EntityProperties {

    private String dataSourceConnectionType;
    private Map<String, String> entityTranslatorPropertiesMap = new LinkedHashMap<>();
    private Map<String, String> entitySchemaPropertiesMap = new LinkedHashMap<>();

    public String getDataSourceConnectionType() {
        return dataSourceConnectionType;
    }

    public void setDataSourceConnectionType(String dataSourceConnectionType) {
        this.dataSourceConnectionType = dataSourceConnectionType;
    }

    public Map<String, String> getEntityTranslatorPropertiesMap() {
        return entityTranslatorPropertiesMap;
    }

    public void setEntityTranslatorPropertiesMap(Map<String, String> entityTranslatorPropertiesMap) {
        this.entityTranslatorPropertiesMap = entityTranslatorPropertiesMap;
    }

    public Map<String, String> getEntitySchemaPropertiesMap() {
        return entitySchemaPropertiesMap;
    }

    public void setEntitySchemaPropertiesMap(Map<String, String> entitySchemaPropertiesMap) {
        this.entitySchemaPropertiesMap = entitySchemaPropertiesMap;
    }
}
