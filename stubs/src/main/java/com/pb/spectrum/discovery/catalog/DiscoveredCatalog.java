package com.pb.spectrum.discovery.catalog;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.discovery.common.configuration.EntityProperties;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's discovered catalog: answers a table id
 * "connection_/SCHEMA/TYPE/TABLE" with that table as read from the resource connection.
 */
public class DiscoveredCatalog {

    private static final String CONNECTION_SEPARATOR = "_/";

    private ResourceConnectionProvider resourceConnectionProvider;

    private DataVirtualizationProviderIntegrator virtualizationProviderIntegrator;

    public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
        this.resourceConnectionProvider = resourceConnectionProvider;
    }

    public void setVirtualizationProviderIntegrator(DataVirtualizationProviderIntegrator virtualizationProviderIntegrator) {
        this.virtualizationProviderIntegrator = virtualizationProviderIntegrator;
    }

    /**
     * Reads the table a table id names.
     *
     * @param tableId "connection_/SCHEMA/TYPE/TABLE"
     * @return the table and its columns, or null when the table is not there
     * @throws ResourceConnectionException for a malformed id, an unknown connection or a failed read
     */
    public DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ResourceConnectionException {
        int separator = tableId == null ? -1 : tableId.indexOf(CONNECTION_SEPARATOR);
        String[] parts = separator < 1 ? new String[0]
                : tableId.substring(separator + CONNECTION_SEPARATOR.length()).split("/", 3);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new ResourceConnectionException("Malformed table id '" + tableId + "'; expected connection_/SCHEMA/TYPE/TABLE.");
        }
        String connectionName = tableId.substring(0, separator);
        String schema = parts[0];
        String type = parts[1];
        EntityInfo entityInfo = new EntityInfo(parts[2], schema, type);

        EntityItemMetadata table = (EntityItemMetadata) resourceConnectionProvider
                .getSchemaEntityMetadata(null, connectionName, schema, entityInfo).get(entityInfo);
        if (table == null) {
            return null;
        }

        TableProperty tableProperty = new TableProperty();
        tableProperty.setDataSourceConnectionName(connectionName);
        tableProperty.setDataSourceConnectionType(resourceConnectionProvider.getConnection(connectionName).getType());
        Map<String, String> schemaProperties = new LinkedHashMap<>();
        schemaProperties.put("SCHEMA", schema);
        schemaProperties.put("TYPE", type);
        tableProperty.setEntitySchemaPropertiesMap(schemaProperties);
        tableProperty.setEntityTranslatorPropertiesMap(new LinkedHashMap<>(table.getTableProperties()));

        DiscoveredEntityDefinition definition = new DiscoveredEntityDefinition();
        definition.setTableEntity(entity(table.getName(), table.getNameInSource(), tableProperty));
        for (EntityItemColumnMetadata column : table.getEntityColumns()) {
            ColumnProperty columnProperty = new ColumnProperty();
            columnProperty.setDataSourceConnectionName(connectionName);
            columnProperty.setRuntimeType(column.getRuntimeType());
            columnProperty.setSpectrumDataType(virtualizationProviderIntegrator.getSpectrumTypeForRuntimeType(column.getRuntimeType()));
            columnProperty.setNativeType(column.getNativeType());
            columnProperty.setPrecision(column.getPrecision());
            columnProperty.setRadix(column.getRadix());
            columnProperty.setScale(column.getScale());
            definition.getColumnList().add(entity(column.getName(), column.getNameInSource(), columnProperty));
        }
        return definition;
    }

    private static Entity entity(String name, String nameInSource, EntityProperties properties) {
        Entity entity = new Entity();
        entity.setName(name);
        entity.setNameInSource(nameInSource);
        entity.setProperties(properties);
        return entity;
    }
}
