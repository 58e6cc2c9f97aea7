/*
 * Answers schema and column lookups for a data source by asking the ResourceConnectionProvider,
 * passing the source's type, its name and a null third argument. Any ResourceConnectionException
 * is turned into a DataSourceException with code SDF_CFG_DS_012 and the data source name. The
 * collaborators arrive through setters, and initialize registers a Jackson mixin on the supplied
 * ObjectMapper, so setObjectMapper has to run before initialize. getColumnsForEntity picks the
 * metadata entry for the requested entity name and maps each of its columns to a name, a Spectrum
 * type from the integrator, and a key role.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.RecordKeyMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.MetadataExceptionMixin;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The class to manage data source configuration.
 */
public class DataSourceConfigurationManagerImpl implements DataSourceConfigurationManager {

    /**
     * ResourceConnectionProvider instance.
     */
    private ResourceConnectionProvider resourceConnectionProvider;

    /**
     * ObjectMapper instance.
     */
    private ObjectMapper objectMapper;

    /**
     * DataVirtualizationProviderIntegrator instance.
     */
    private DataVirtualizationProviderIntegrator virtualizationProviderIntegrator;

    /**
     * Set the ObjectMapper instance.
     *
     * @param objectMapper ObjectMapper instance
     */
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Set the ResourceConnectionProvider instance.
     *
     * @param resourceConnectionProvider ResourceConnectionProvider instance
     */
    public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
        this.resourceConnectionProvider = resourceConnectionProvider;
    }

    /**
     * Set the DataVirtualizationProviderIntegrator instance.
     *
     * @param virtualizationProviderIntegrator DataVirtualizationProviderIntegrator instance
     */
    public void setVirtualizationProviderIntegrator(DataVirtualizationProviderIntegrator virtualizationProviderIntegrator) {
        this.virtualizationProviderIntegrator = virtualizationProviderIntegrator;
    }

    /**
     * The class initialization.
     */
    public void initialize() {
        // Makes Jackson apply MetadataExceptionMixin's annotations whenever it handles
        // MetadataException; this throws a NullPointerException if no ObjectMapper has been set.
        objectMapper.addMixIn(MetadataException.class, MetadataExceptionMixin.class);
    }

    /**
     * Get the schema of the data source.
     *
     * @param dataSourceInfo Datasource information.
     * @return List of entities metadata information.
     * @throws DataSourceException it is thrown in the case when an error occurs.
     */
    @Override
    public List<EntityInfo> getSchema(DataSourceInfo dataSourceInfo) throws DataSourceException {
        try {
            // The schema list from the provider is returned as is, without filtering or
            // conversion.
            return resourceConnectionProvider.getSchemaEntity(dataSourceInfo.getDataSourceType(), dataSourceInfo.getDataSourceName(), null);
        } catch (ResourceConnectionException e) {
            // The error detail is a format string filled with the data source name, and the
            // original exception is kept as the cause.
            throw new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.name(),
                    String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.getDetail(), dataSourceInfo.getDataSourceName()), e);
        }
    }

    /**
     * Get the entity columns information.
     *
     * @param dataSourceInfo Datasource information.
     * @param entityInfo Entity information.
     * @return List of entity columns information.
     * @throws DataSourceException it is thrown in the case when an error occurs.
     */
    @Override
    public List<EntityColumnInfo> getColumnsForEntity(DataSourceInfo dataSourceInfo, EntityInfo entityInfo) throws DataSourceException {
        // Stays empty and is returned as such when no entry in the provider's map matches the
        // requested entity name.
        List<EntityColumnInfo> columnInfoList = new ArrayList<>();
        try {
            Map<EntityInfo, EntityItem> entityItemMap =
                    resourceConnectionProvider.getSchemaEntityMetadata(dataSourceInfo.getDataSourceType(),
                            dataSourceInfo.getDataSourceName(), null, entityInfo);
            // Entries are matched on entity name alone using equals, so other EntityInfo fields
            // are ignored; if several entries match, findAny may return any one of them.
            Optional<Map.Entry<EntityInfo, EntityItem>> tableEntry = entityItemMap.entrySet()
                    .stream().filter(entry -> entry.getKey().getEntityName().equals(entityInfo.getEntityName()))
                    .findAny();
            if (tableEntry.isPresent()) {
                // The cast assumes the provider returns EntityItemMetadata; any other EntityItem
                // type throws a ClassCastException, which the ResourceConnectionException handler
                // does not catch.
                EntityItemMetadata tableMetadata = (EntityItemMetadata) tableEntry.get().getValue();
                // Null means the entity has no primary key metadata, and in that case every
                // column's type below stays null rather than NONE.
                List<String> primaryKeyColumns = null;
                RecordKeyMetadata primaryKey = tableMetadata.getPrimaryKey();
                if (primaryKey != null) {
                    primaryKeyColumns = primaryKey.getColumnNames();
                }

                for (EntityItemColumnMetadata columnMetadata : tableMetadata.getEntityColumns()) {
                    // There are three outcomes: null without primary key metadata, PRIMARY_KEY for
                    // a listed column, and NONE otherwise. For example, with primary key columns
                    // [ID], the column ID gets PRIMARY_KEY and NAME gets NONE.
                    EntityColumnInfo.ColumnType columnRecordType = null;
                    if (primaryKeyColumns != null) {
                        columnRecordType = primaryKeyColumns.contains(columnMetadata.getColumnName()) ?
                                EntityColumnInfo.ColumnType.PRIMARY_KEY : EntityColumnInfo.ColumnType.NONE;
                    }
                    // The runtime type is translated into a Spectrum type by the integrator, which
                    // must have been set beforehand.
                    EntityColumnInfo columnInfo = new EntityColumnInfo(columnMetadata.getColumnName(),
                            virtualizationProviderIntegrator.getSpectrumTypeForRuntimeType(columnMetadata.getRuntimeType()),
                            columnRecordType);
                    columnInfoList.add(columnInfo);
                }
            }
            return columnInfoList;
        } catch (ResourceConnectionException e) {
            // Uses the same error code and detail as getSchema, so callers cannot tell from the
            // code alone which lookup failed.
            throw new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.name(),
                    String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.getDetail(), dataSourceInfo.getDataSourceName()), e);
        }
    }
}
