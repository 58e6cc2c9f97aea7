package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Builds base views: from a configuration, reading the chosen tables' metadata from the
 * resource connections, from metadata already read, or from JSON for a preview.
 */
public class BaseViewProvider {

    private ResourceConnectionProvider resourceConnectionProvider;

    private ObjectMapper objectMapper;

    private DataVirtualizationProviderIntegrator virtualizationProviderIntegrator;

    public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
        this.resourceConnectionProvider = resourceConnectionProvider;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void setVirtualizationProviderIntegrator(DataVirtualizationProviderIntegrator virtualizationProviderIntegrator) {
        this.virtualizationProviderIntegrator = virtualizationProviderIntegrator;
    }

    /**
     * Builds the view from the metadata of the chosen tables, read from the configured data source.
     *
     * @param baseViewConfiguration view name, data source and chosen tables
     * @return the base view
     * @throws BaseViewException when the metadata cannot be read or a chosen table is missing
     */
    public BaseView getBaseView(BaseViewConfiguration baseViewConfiguration) throws BaseViewException {
        DataSourceInfo sourceInfo = baseViewConfiguration.getDataSourceInfo();
        EntityInfo[] entities = chosenEntities(baseViewConfiguration).toArray(new EntityInfo[0]);
        Map<EntityInfo, EntityItem> entityItemMap;
        try {
            entityItemMap = resourceConnectionProvider.getSchemaEntityMetadata(sourceInfo.getDataSourceType(),
                    sourceInfo.getDataSourceName(), null, entities);
        } catch (ResourceConnectionException e) {
            throw new BaseViewException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.name(),
                    String.format(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.getDetail(),
                            baseViewConfiguration.getBaseViewName()), e);
        }
        return getBaseView(baseViewConfiguration, entityItemMap);
    }

    /**
     * Builds the view from the given table metadata, one table per map entry, keyed by the entity
     * name. The entity's schema and type go into the table's entity properties, and each column's
     * Spectrum type is set from its runtime type.
     *
     * @param baseViewConfiguration view name, data source and chosen tables
     * @param entityItemMap metadata of the tables (EntityItemMetadata values)
     * @return the base view
     * @throws BaseViewException when a chosen table has no metadata in the map
     */
    public BaseView getBaseView(BaseViewConfiguration baseViewConfiguration, Map<EntityInfo, EntityItem> entityItemMap)
            throws BaseViewException {
        // Every chosen table must be in the map; it is matched by its entity name.
        for (EntityInfo chosen : chosenEntities(baseViewConfiguration)) {
            boolean found = entityItemMap.keySet().stream()
                    .anyMatch(entityInfo -> Objects.equals(entityInfo.getEntityName(), chosen.getEntityName()));
            if (!found) {
                throw missingTable(baseViewConfiguration);
            }
        }

        Map<String, EntityMetadataContainer> tableMetadata = new LinkedHashMap<>();
        for (Map.Entry<EntityInfo, EntityItem> entry : entityItemMap.entrySet()) {
            if (!(entry.getValue() instanceof EntityItemMetadata)) {
                throw missingTable(baseViewConfiguration);
            }
            EntityInfo entityInfo = entry.getKey();
            for (EntityItemColumnMetadata column : ((EntityItemMetadata) entry.getValue()).getEntityColumns()) {
                column.setSpectrumType(virtualizationProviderIntegrator.getSpectrumTypeForRuntimeType(column.getRuntimeType()));
            }
            Map<String, String> entityProperties = new LinkedHashMap<>();
            entityProperties.put("SCHEMA", entityInfo.getSchemaName());
            entityProperties.put("TYPE", entityInfo.getEntityType());

            EntityMetadataContainer container = new EntityMetadataContainer();
            container.setEntityItemMetadata((EntityItemMetadata) entry.getValue());
            container.setEntityProperties(entityProperties);
            tableMetadata.put(entityInfo.getEntityName(), container);
        }

        BaseViewMetadata baseViewMetadata = new BaseViewMetadata();
        baseViewMetadata.setTableMetadata(tableMetadata);
        return new BaseView(baseViewConfiguration.getBaseViewName(), baseViewMetadata,
                baseViewConfiguration.getDataSourceInfo());
    }

    /**
     * Builds a view for a preview from its metadata and data source given as JSON; nothing is read
     * from the data source.
     *
     * @param baseViewName name of the view
     * @param baseViewMetaDataAsJSON the view's BaseViewMetadata as JSON
     * @param sourceInfoAsJSON the view's DataSourceInfo as JSON
     * @return the base view
     * @throws BaseViewException when either JSON cannot be read
     */
    public BaseView getBaseView(String baseViewName, String baseViewMetaDataAsJSON, String sourceInfoAsJSON)
            throws BaseViewException {
        try {
            BaseViewMetadata baseViewMetadata = objectMapper.readValue(baseViewMetaDataAsJSON, BaseViewMetadata.class);
            DataSourceInfo sourceInfo = objectMapper.readValue(sourceInfoAsJSON, DataSourceInfo.class);
            return new BaseView(baseViewName, baseViewMetadata, sourceInfo);
        } catch (JsonProcessingException e) {
            throw new BaseViewException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_013.name(), e.getOriginalMessage(), e);
        }
    }

    private static List<EntityInfo> chosenEntities(BaseViewConfiguration baseViewConfiguration) {
        return baseViewConfiguration.getEntities() != null ? baseViewConfiguration.getEntities() : new ArrayList<>();
    }

    private static BaseViewException missingTable(BaseViewConfiguration baseViewConfiguration) {
        return new BaseViewException(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.name(),
                String.format(DVSpectrumErrorCodes.BaseView.SDF_CFG_BV_015.getDetail(),
                        baseViewConfiguration.getBaseViewName()));
    }
}
