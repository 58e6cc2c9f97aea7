package com.pb.spectrum.api.metadata.connection;

import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.RecordKeyMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the host platform's resource connection provider: named connections from a setting,
 * each read through plain JDBC and {@link DatabaseMetaData}. Every call opens its own JDBC
 * connection and closes it.
 */
public class ResourceConnectionProvider {

    private static final String[] ENTITY_TYPES = {"TABLE", "VIEW"};
    private static final Set<String> SYSTEM_SCHEMAS = Set.of("INFORMATION_SCHEMA", "PG_CATALOG", "SYS");

    private List<ResourceConnection> connections = new ArrayList<>();

    public void setConnections(List<ResourceConnection> connections) {
        this.connections = connections;
    }

    /**
     * The connection with the given name.
     *
     * @throws ResourceConnectionException when there is none
     */
    public ResourceConnection getConnection(String name) throws ResourceConnectionException {
        for (ResourceConnection connection : connections) {
            if (Objects.equals(connection.getName(), name)) {
                return connection;
            }
        }
        throw new ResourceConnectionException("Unknown resource connection '" + name + "'.");
    }

    /** The connection with the given id, or null when there is none. */
    public ResourceConnection getConnectionById(String id) {
        for (ResourceConnection connection : connections) {
            if (id != null && id.equals(connection.getId())) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Lists the tables and views of a connection, system schemas left out.
     *
     * @param dataSourceType connection type, or null for any
     * @param dataSourceName connection name
     * @param schemaPattern  JDBC schema pattern, or null for every schema
     */
    public List<EntityInfo> getSchemaEntity(String dataSourceType, String dataSourceName, String schemaPattern)
            throws ResourceConnectionException {
        ResourceConnection resourceConnection = findConnection(dataSourceType, dataSourceName);
        List<EntityInfo> entities = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(resourceConnection.getUrl());
             ResultSet tables = connection.getMetaData().getTables(null, schemaPattern, "%", ENTITY_TYPES)) {
            while (tables.next()) {
                String schema = tables.getString("TABLE_SCHEM");
                if (schema == null || !SYSTEM_SCHEMAS.contains(schema.toUpperCase())) {
                    entities.add(new EntityInfo(tables.getString("TABLE_NAME"), schema, entityType(tables)));
                }
            }
        } catch (SQLException e) {
            throw new ResourceConnectionException("Reading the entities of '" + dataSourceName + "' failed.", e);
        }
        return entities;
    }

    /**
     * Reads the metadata of the given entities: one {@link EntityItemMetadata} per entity found,
     * keyed by the requested {@link EntityInfo}. An entity that does not exist is absent from the map.
     *
     * @param schemaPattern schema used for an entity that names none (null: any schema)
     */
    public Map<EntityInfo, EntityItem> getSchemaEntityMetadata(String dataSourceType, String dataSourceName,
            String schemaPattern, EntityInfo... entities) throws ResourceConnectionException {
        ResourceConnection resourceConnection = findConnection(dataSourceType, dataSourceName);
        Map<EntityInfo, EntityItem> result = new LinkedHashMap<>();
        try (Connection connection = DriverManager.getConnection(resourceConnection.getUrl())) {
            DatabaseMetaData metaData = connection.getMetaData();
            for (EntityInfo entity : entities) {
                String schema = entity.getSchemaName() != null ? entity.getSchemaName() : schemaPattern;
                EntityItemMetadata item = readEntity(metaData, schema, entity.getEntityName());
                if (item != null) {
                    result.put(entity, item);
                }
            }
        } catch (SQLException e) {
            throw new ResourceConnectionException("Reading the entity metadata of '" + dataSourceName + "' failed.", e);
        }
        return result;
    }

    private ResourceConnection findConnection(String type, String name) throws ResourceConnectionException {
        ResourceConnection connection = getConnection(name);
        if (type != null && !type.equals(connection.getType())) {
            throw new ResourceConnectionException("Resource connection '" + name + "' is not of type '" + type + "'.");
        }
        return connection;
    }

    /** Reads one table or view, or returns null when it is not there. */
    private static EntityItemMetadata readEntity(DatabaseMetaData metaData, String schemaPattern, String tableName)
            throws SQLException {
        // Patterns match loosely ("_" is a wildcard), so the names returned are compared exactly.
        String schema = null;
        String type = null;
        try (ResultSet tables = metaData.getTables(null, schemaPattern, tableName, ENTITY_TYPES)) {
            while (tables.next() && schema == null) {
                if (tableName.equals(tables.getString("TABLE_NAME"))) {
                    schema = tables.getString("TABLE_SCHEM");
                    type = entityType(tables);
                }
            }
        }
        if (schema == null) {
            return null;
        }

        EntityItemMetadata item = new EntityItemMetadata();
        item.setName(tableName);
        item.setNameInSource("\"" + schema + "\".\"" + tableName + "\"");
        item.setSupportsUpdate("TABLE".equals(type));
        item.setPrimaryKey(readPrimaryKey(metaData, schema, tableName));
        item.setForeignKeys(readForeignKeys(metaData, schema, tableName));

        Set<String> keyColumns = new HashSet<>();
        if (item.getPrimaryKey() != null) {
            keyColumns.addAll(item.getPrimaryKey().getColumnNames());
        }
        try (ResultSet columns = metaData.getColumns(null, schema, tableName, "%")) {
            while (columns.next()) {
                if (schema.equals(columns.getString("TABLE_SCHEM")) && tableName.equals(columns.getString("TABLE_NAME"))) {
                    item.getEntityColumns().add(readColumn(columns, keyColumns));
                }
            }
        }
        return item;
    }

    private static EntityItemColumnMetadata readColumn(ResultSet columns, Set<String> keyColumns) throws SQLException {
        EntityItemColumnMetadata column = new EntityItemColumnMetadata();
        String name = columns.getString("COLUMN_NAME");
        column.setName(name);
        column.setNameInSource("\"" + name + "\"");
        column.setNativeType(columns.getString("TYPE_NAME"));
        column.setRuntimeType(runtimeType(columns.getInt("DATA_TYPE")));
        Integer size = getInteger(columns, "COLUMN_SIZE");
        column.setLength(size);
        column.setPrecision(size);
        column.setScale(getInteger(columns, "DECIMAL_DIGITS"));
        column.setRadix(getInteger(columns, "NUM_PREC_RADIX"));
        column.setCharOctetLength(getInteger(columns, "CHAR_OCTET_LENGTH"));
        column.setNullType(nullType(columns.getInt("NULLABLE")));
        column.setDefaultValue(columns.getString("COLUMN_DEF"));
        String autoIncrement = columns.getString("IS_AUTOINCREMENT");
        column.setAutoIncremented("YES".equals(autoIncrement) ? Boolean.TRUE : "NO".equals(autoIncrement) ? Boolean.FALSE : null);
        column.setPrimaryKey(keyColumns.contains(name));
        return column;
    }

    private static RecordKeyMetadata readPrimaryKey(DatabaseMetaData metaData, String schema, String tableName)
            throws SQLException {
        // Key columns come ordered by name; they are put in key order by KEY_SEQ.
        Map<Short, String> columnsBySequence = new TreeMap<>();
        String keyName = null;
        try (ResultSet keys = metaData.getPrimaryKeys(null, schema, tableName)) {
            while (keys.next()) {
                keyName = keys.getString("PK_NAME");
                columnsBySequence.put(keys.getShort("KEY_SEQ"), keys.getString("COLUMN_NAME"));
            }
        }
        if (columnsBySequence.isEmpty()) {
            return null;
        }
        RecordKeyMetadata primaryKey = new RecordKeyMetadata();
        primaryKey.setName(keyName);
        primaryKey.getColumnNames().addAll(columnsBySequence.values());
        return primaryKey;
    }

    private static List<RecordKeyMetadata> readForeignKeys(DatabaseMetaData metaData, String schema, String tableName)
            throws SQLException {
        // Rows come ordered by referenced table and KEY_SEQ; they are grouped by key name.
        Map<String, RecordKeyMetadata> foreignKeys = new LinkedHashMap<>();
        try (ResultSet keys = metaData.getImportedKeys(null, schema, tableName)) {
            while (keys.next()) {
                String referencedTable = keys.getString("PKTABLE_NAME");
                String keyName = keys.getString("FK_NAME");
                RecordKeyMetadata foreignKey = foreignKeys.computeIfAbsent(
                        keyName != null ? keyName : referencedTable, k -> new RecordKeyMetadata());
                foreignKey.setName(keyName);
                foreignKey.setReferencedEntityName(referencedTable);
                foreignKey.getColumnNames().add(keys.getString("FKCOLUMN_NAME"));
            }
        }
        return new ArrayList<>(foreignKeys.values());
    }

    /** The entity type, TABLE or VIEW (some drivers report a table as "BASE TABLE"). */
    private static String entityType(ResultSet tables) throws SQLException {
        String type = tables.getString("TABLE_TYPE");
        return "BASE TABLE".equals(type) ? "TABLE" : type;
    }

    private static Integer getInteger(ResultSet resultSet, String column) throws SQLException {
        int value = resultSet.getInt(column);
        return resultSet.wasNull() ? null : value;
    }

    private static String nullType(int nullable) {
        switch (nullable) {
            case DatabaseMetaData.columnNullable:
                return "NULLABLE";
            case DatabaseMetaData.columnNoNulls:
                return "NO_NULLS";
            default:
                return "UNKNOWN";
        }
    }

    /** Maps a {@link Types} code to a runtime type name; anything not listed reads as string. */
    private static String runtimeType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "long";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "bigdecimal";
            case Types.DOUBLE:
            case Types.FLOAT:
                return "double";
            case Types.REAL:
                return "float";
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "time";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "varbinary";
            default:
                return "string";
        }
    }
}
