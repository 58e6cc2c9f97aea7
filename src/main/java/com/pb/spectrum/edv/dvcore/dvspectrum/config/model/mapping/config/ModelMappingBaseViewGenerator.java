/*
 * Builds the base views that a model mapping's transformations read from, records the data sources
 * they use, and later persists those views or cleans up stale ones. generateBaseViews walks the
 * select columns, the join criteria and the where clause of a TransformationMetadata. For each
 * simple column it either assembles a generated base view from a discovered catalog table, or,
 * when standard views are allowed, looks up an existing view by name. Results collect in the
 * caller's view map, in the static tableIdBaseViewMap that links table ids to view names, and in
 * the dataSources map, which fetchAndClearUsedDataSources drains once generation is done.
 * persistLinkedBaseViews and refreshLinkedBaseViews work on the results of earlier runs, going
 * through the physical model persistence manager.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.config.provider.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.NotComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.persistence.PhysicalModelPersistenceManagerImpl;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used to generate base views for a modelMapping.
 *
 */
public class ModelMappingBaseViewGenerator {

    /**
     * Source of existing views by name; only addBaseView uses it, when a column has no table id
     * and standard base views are allowed.
     */
    private DataVirtualizationConfigurationProvider configurationProvider;

    /**
     * Resolves a table id to its discovered entity definition in addBaseViewFromDiscoveredCatalog.
     */
    private ModelMappingConfigurationManager configManager;

    /**
     * Loads, creates and cleans up physical models; generated views are looked up here before a
     * new one is built.
     */
    private PhysicalModelPersistenceManager physicalModelPersistenceManager;

    /**
     * Static, so one map is shared by every instance and kept across calls: a table id resolved in
     * one run still names its view in later runs until it is overwritten.
     */
    private static Map<String, String> tableIdBaseViewMap = new HashMap<>();

    /**
     * Collects each data source used during generation, keyed by unique id; it keeps growing
     * across calls until fetchAndClearUsedDataSources empties it.
     */
    Map<String,DataSourceInfo> dataSources = new HashMap<>();

    public void setConfigurationProvider(DataVirtualizationConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    public void setConfigManager(ModelMappingConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Takes the concrete implementation type while storing it under the interface type.
     */
    public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManagerImpl physicalModelPersistenceManager) {
        this.physicalModelPersistenceManager = physicalModelPersistenceManager;
    }

    /**
     * Runs generation only for catalog-backed columns (addStandardBaseViews is false), so columns
     * without a table id add nothing. Any ModelConfigurationException is rethrown under the entity
     * fetch failure code, with the original as its cause.
     */
    public void generateLinkedBaseViews(Map<String, View> baseViewMap,
        MappingTable mappingTable) throws ModelConfigurationException {
        TransformationMetadata metadata = mappingTable.getSelectTransform();
        try {
            generateBaseViews(baseViewMap, metadata, false);
        } catch (ModelConfigurationException e) {
            String errorCode = DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name();
            String detail = DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail();
            throw new ModelConfigurationException(errorCode, detail, e);
        }
    }

    /**
     * Order matters: select columns are processed first, so tableIdBaseViewMap already holds their
     * table ids when the join's left and right table infos are named below. The where clause is
     * walked last and can still add base views.
     */
    public void generateBaseViews(Map<String, View> baseViewMap,
        TransformationMetadata transformationMetadata, boolean addStandardBaseViews)
        throws ModelConfigurationException {
        // Each select column may add or extend a view in baseViewMap, and may write the generated
        // view name into the matching entries of the from list.
        for (MetaViewColumn metaViewColumn : transformationMetadata.getSelect()) {
            generateBaseViewsFromSelect(baseViewMap, metaViewColumn,
                transformationMetadata.getFrom(), addStandardBaseViews);
        }
        JoinBasic joinInfo = transformationMetadata.getJoin();
        if (joinInfo != null) {
            // Each join criterion's comparisons are walked first, so operands backed by catalog
            // tables register their table ids before the right table info is named.
            for (JoinComparisonCriteria joinCriteria : joinInfo.getJoinComparisonCriteria()) {
                for (ComparisonCriteria comparisonCriteria : joinCriteria.getComparisonCriteriaList()) {
                    generateBaseViewsFromOperands(baseViewMap, comparisonCriteria, addStandardBaseViews);
                }

                if (joinCriteria.getRightTableInfo() != null && !StringUtils
                    .isEmpty(joinCriteria.getRightTableInfo().getTableId())) {
                    // A right table id not present in tableIdBaseViewMap yields a null base view
                    // name here.
                    joinCriteria.getRightTableInfo()
                        .setBaseViewName(tableIdBaseViewMap
                            .get(joinCriteria.getRightTableInfo().getTableId()));
                }
            }
            // The left table is named after all join criteria are done, taking whatever name the
            // select columns and join operands registered for its table id.
            if (joinInfo.getLeftTableInfo() != null && !StringUtils
                .isEmpty(joinInfo.getLeftTableInfo().getTableId())) {
                joinInfo.getLeftTableInfo()
                    .setBaseViewName(tableIdBaseViewMap.get(joinInfo.getLeftTableInfo().getTableId()));
            }
        }
        ComparisonCriteria criteria = transformationMetadata.getWhere();
        if (criteria != null) {
            // The where clause is walked with a null from list, so its operands get the view name
            // set directly on their column info and no from entries are touched.
            generateBaseViewsFromOperands(baseViewMap, criteria, addStandardBaseViews);
        }
    }

    /**
     * Converts each BaseView in the map into a physical model, marks it system generated and
     * creates it; any other kind of View in the map is skipped.
     */
    public void persistLinkedBaseViews(Map<String, View> viewMap) {
        for (View view : viewMap.values()) {
            if (view instanceof BaseView) {
                PhysicalModel physicalModel = BaseViewPhysicalModelConverter
                    .convertToPhysicalModel((BaseView) view);
                physicalModel.setModelAsSystemGenerated();
                physicalModelPersistenceManager.createPhysicalModel(physicalModel);
            }
        }
    }

    /**
     * Gathers the physical models behind every catalog-backed from-table in the entity and join
     * tables of the given mappings, then passes them to cleanupAutoGeneratedPhysicalModels. With
     * no mappings an empty list is passed.
     */
    public void refreshLinkedBaseViews(ModelMappingSimple... modelMappings) {
        // Keyed by base view name, so two tables that point to the same generated view add only
        // one model.
        Map<String, PhysicalModel> sourceModelsUsedInMapping = new HashMap<>();

        for (ModelMappingSimple modelMapping : modelMappings) {
            for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
                populateSourceModels(sourceModelsUsedInMapping, entityTable.getSelectTransform());
            }
            for (MappingJoinTable joinTable : modelMapping.getJoinTables()) {
                populateSourceModels(sourceModelsUsedInMapping, joinTable.getSelectTransform());
            }
        }

        physicalModelPersistenceManager.cleanupAutoGeneratedPhysicalModels(new ArrayList<>(sourceModelsUsedInMapping.values()));
    }

    /**
     * Returns a copy and then clears the field, so a second call without further generation
     * returns an empty map. Call it after the generate methods to pick up their data sources.
     */
    public Map<String, DataSourceInfo> fetchAndClearUsedDataSources(){
        Map<String, DataSourceInfo> currentDataSourceMap = new HashMap<>(dataSources);
        dataSources.clear();
        return currentDataSourceMap;
    }

    private void populateSourceModels(Map<String, PhysicalModel> sourceModelsUsedInMapping, TransformationMetadata selectTransform) {
        // Only from entries that carry a table id are considered; entries without one name views
        // that are not generated from the catalog.
        for (BaseViewTableInfo tableInfo : selectTransform.getFrom()) {
            if (tableInfo.getTableId() != null && !StringUtils.isEmpty(tableInfo.getTableId())) {
                sourceModelsUsedInMapping.put(tableInfo.getBaseViewName(),
                        physicalModelPersistenceManager.getPhysicalModel(tableInfo.getBaseViewName()));
            }
        }
    }

    private void generateBaseViewsFromSelect(Map<String, View> baseViewMap,
        MetaViewColumn metaViewColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews)
        throws ModelConfigurationException {
        // A renamed column is unwrapped one level and its inner column is handled as simple or
        // transformed. Any other column type, here or inside the wrapper, adds no view.
        if (metaViewColumn instanceof RenamedMetaViewColumn) {
            RenamedMetaViewColumn renamedColumn = (RenamedMetaViewColumn) metaViewColumn;
            MetaViewColumn containedColumn = renamedColumn.getMetaviewColumn();
            if (containedColumn instanceof SimpleMetaViewColumn) {
                generateBaseViewsFromSimpleColumn(baseViewMap, (SimpleMetaViewColumn) containedColumn,
                        from, addStandardBaseViews);
            }
            else if (containedColumn instanceof TransformedMetaViewColumn) {
                generateBaseViewsFromTransformedColumn(baseViewMap, (TransformedMetaViewColumn) containedColumn, from, addStandardBaseViews);
            }
        }
        else if (metaViewColumn instanceof SimpleMetaViewColumn) {
            generateBaseViewsFromSimpleColumn(baseViewMap, (SimpleMetaViewColumn) metaViewColumn, from, addStandardBaseViews);
        }
        else if (metaViewColumn instanceof TransformedMetaViewColumn) {
            generateBaseViewsFromTransformedColumn(baseViewMap, (TransformedMetaViewColumn) metaViewColumn, from, addStandardBaseViews);
        }
    }
    
    /**
     * Walks a criteria tree recursively. Basic criteria hand their primary and secondary operands
     * to the column handler with a null from list, while aggregate, NOT and join criteria recurse
     * into their children. Unknown criteria types are ignored.
     */
    private void generateBaseViewsFromOperands(Map<String, View> viewMap, ComparisonCriteria criteria, boolean addStandardBaseViews)
        throws ModelConfigurationException {
        if (criteria instanceof BasicComparisonCriteria) {
            BasicComparisonCriteria basicComparison = (BasicComparisonCriteria) criteria;
            MetaViewColumn primaryOperand = basicComparison.getPrimaryOperand();
            generateBaseViewsFromSelect(viewMap, primaryOperand, null, addStandardBaseViews);
            for (MetaViewColumn metaViewColumn : basicComparison.getSecondaryOperands()) {
                generateBaseViewsFromSelect(viewMap, metaViewColumn, null, addStandardBaseViews);
            }
        } else if (criteria instanceof AggregateComparisonCriteria) {
            AggregateComparisonCriteria aggregateCriteria = (AggregateComparisonCriteria) criteria;
            for (ComparisonCriteria comparisonCriteria : aggregateCriteria.getComparisonCriteriaList()) {
                generateBaseViewsFromOperands(viewMap, comparisonCriteria, addStandardBaseViews);
            }
        } else if (criteria instanceof NotComparisonCriteria) {
            NotComparisonCriteria notCriteria = (NotComparisonCriteria) criteria;
            generateBaseViewsFromOperands(viewMap, notCriteria.getComparisonCriteria(), addStandardBaseViews);
        } else if (criteria instanceof JoinBasic) {
            JoinBasic join = (JoinBasic) criteria;
            for (JoinComparisonCriteria joinCriteria : join.getJoinComparisonCriteria()) {
                for (ComparisonCriteria comparisonCriteria : joinCriteria.getComparisonCriteriaList()) {
                    generateBaseViewsFromOperands(viewMap, comparisonCriteria, addStandardBaseViews);
                }
            }
        } else if (criteria instanceof JoinComparisonCriteria) {
            JoinComparisonCriteria joinCriteria = (JoinComparisonCriteria) criteria;
            for (ComparisonCriteria comparisonCriteria : joinCriteria.getComparisonCriteriaList()) {
                generateBaseViewsFromOperands(viewMap, comparisonCriteria, addStandardBaseViews);
            }
        }
    }

    private void generateBaseViewsFromTransformedColumn(Map<String, View> viewMap,
        TransformedMetaViewColumn transformedColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews)
        throws ModelConfigurationException {
        // Operands may themselves be transformed, for example a function applied to another
        // function, so this recurses until it reaches simple columns. Operands of other types are
        // skipped.
        for (Map.Entry<String, MetaViewColumn> entry : transformedColumn.getOperands().entrySet()) {
            if (entry.getValue() instanceof SimpleMetaViewColumn) {
                SimpleMetaViewColumn simpleColumn = (SimpleMetaViewColumn) entry.getValue();
                generateBaseViewsFromSimpleColumn(viewMap, simpleColumn, from, addStandardBaseViews);
            } else if (entry.getValue() instanceof TransformedMetaViewColumn) {
                generateBaseViewsFromTransformedColumn(viewMap, (TransformedMetaViewColumn) entry.getValue(), from,
                    addStandardBaseViews);
            }
        }
    }
    
    private void generateBaseViewsFromSimpleColumn(Map<String, View> baseViewMap,
        SimpleMetaViewColumn simpleColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews)
        throws ModelConfigurationException {
        // A non-empty table id means the column comes from a discovered catalog table; otherwise
        // it refers to an existing view by base view name, which is used only when
        // addStandardBaseViews is true.
        String tableId = simpleColumn.getSourceColumnInfo().getTableId();
        if (!StringUtils.isEmpty(tableId)) {
            addBaseViewFromDiscoveredCatalog(baseViewMap, tableId, simpleColumn, from);
        } else if (addStandardBaseViews) {
            this.addBaseView(baseViewMap, simpleColumn);
        }
    }

    private void addBaseView(Map<String, View> baseViewMap,
        SimpleMetaViewColumn simpleColumn) throws ModelConfigurationException {
        BaseViewColumnInfo columnInfo = simpleColumn.getSourceColumnInfo();
        String baseViewName = columnInfo.getBaseViewName();
        View sourceView;
        try {
            // The view is fetched by the base view name already stored on the column, and a config
            // failure is rethrown as an entity fetch failure.
            sourceView = configurationProvider
                    .getView(new PhysicalModelInfo(baseViewName));
        } catch (DataFederationConfigException e) {
            throw new ModelConfigurationException(
                    DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                    DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(),
                    e);
        }
        // The fetched view is cast to BaseView to read its source, so another View type fails with
        // a ClassCastException here.
        DataSourceInfo dataSourceInfo = ((BaseView) sourceView).getSourceInfo();
        // putIfAbsent keeps the first view stored under a name, so a generated view already
        // present with the same name is not replaced.
        baseViewMap.putIfAbsent(sourceView.getName(), sourceView);
        if (!dataSources.containsKey(dataSourceInfo.getUniqueID())) {
            dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
        }
    }

    private void addBaseViewFromDiscoveredCatalog(Map<String, View> baseViewMap,
        String tableId, SimpleMetaViewColumn simpleColumn, List<BaseViewTableInfo> from) throws ModelConfigurationException {
        DiscoveredEntityDefinition entityDefinition;
        try {
            // Lookup failures are rewrapped under the entity fetch failure code, with the cause
            // kept.
            entityDefinition = configManager.getDiscoveredEntityDefinition(tableId);
        } catch (ModelConfigurationException e) {
            throw new ModelConfigurationException(
                DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
                DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
        }
        // Definitions without a table entity add nothing and leave the column's view name
        // unchanged.
        if (entityDefinition.getTableEntity() != null) {
            String dataSourceConnectionName = entityDefinition.getTableEntity().getProperties()
                .getDataSourceConnectionName();
            // One generated view per data source connection: with connection name "SalesDB", every
            // table from SalesDB maps to prefix plus "SalesDB" and becomes an entry inside that
            // same view.
            String generatedBaseViewName = PersistenceConstants.GENERATED_BASEVIEW_PREFIX + dataSourceConnectionName;
            BaseView baseView = (BaseView) baseViewMap
                .get(generatedBaseViewName);
            // The lookup order is the current map first, then a persisted physical model, and only
            // then a view built from scratch. This lets later columns from the same connection
            // extend the view that earlier columns created.
            if (baseView == null) {
                PhysicalModel physicalModel = physicalModelPersistenceManager
                    .getPhysicalModel(generatedBaseViewName);

                if (physicalModel == null) {
                    baseView = convertDiscoveredEntityToBaseView(generatedBaseViewName, entityDefinition);
                    baseViewMap.put(generatedBaseViewName, baseView);
                } else {
                    baseView = BaseViewPhysicalModelConverter
                        .convertToBaseView(physicalModel);
                    // A view loaded from persistence may predate this table or hold stale columns,
                    // so the table's metadata is added or refreshed before the view is put in the
                    // map.
                    addEntityItemToBaseViewIfNotPresent(entityDefinition, baseView);
                    baseViewMap.put(generatedBaseViewName, baseView);
                }
                // Only recorded when the view first enters the map; views that are already present
                // were recorded when they were added.
                dataSources.put(baseView.getSourceInfo().getUniqueID(), baseView.getSourceInfo());
            } else {
                // The view already in the map is changed in place, so the new table entry is
                // visible through every reference to it.
                addEntityItemToBaseViewIfNotPresent(entityDefinition, baseView);
            }
            // Writes only when the id is new or maps to a different name. The value stored is the
            // view's own name, which is what the join table infos later receive.
            if (!tableIdBaseViewMap.containsKey(tableId) || !tableIdBaseViewMap.get(tableId).equals(generatedBaseViewName)){
                tableIdBaseViewMap.put(tableId, baseView.getName());
            }
            // Set here for every catalog column; the null-from branch below then overwrites it
            // with the view's own name.
            simpleColumn.getSourceColumnInfo().setBaseViewName(generatedBaseViewName);
            if (from != null) {
                // Every from entry with the same table id is pointed at the generated view,
                // including entries that no select column names directly.
                for (BaseViewTableInfo tableMetadata : from) {
                    if (!StringUtils.isEmpty(tableMetadata.getTableId()) && tableMetadata.getTableId()
                        .equals(tableId)) {
                        tableMetadata.setBaseViewName(generatedBaseViewName);
                    }
                }
            } else {
                // Reached for join and where operands, which are walked with a null from list.
                simpleColumn.getSourceColumnInfo().setBaseViewName(baseView.getName());
            }
        }
    }

    private void addEntityItemToBaseViewIfNotPresent(DiscoveredEntityDefinition entityDefinition,
        BaseView existingBaseView) {
        // The table is looked up under the discovered table entity's name, the same key used for
        // the metadata entry.
        EntityItem entityItem = existingBaseView
            .getTable(entityDefinition.getTableEntity().getName());
        // Missing entries are added. When getTable finds the item, its entry is replaced with
        // freshly converted metadata, so either way the view ends up holding the current
        // discovered definition.
        if (entityItem == null) {
            existingBaseView.getMetaData().getTableMetadata()
                .put(entityDefinition.getTableEntity().getName(),
                    convertDiscoveredTableToEntityMetadataContainer(entityDefinition));
        } else {
            existingBaseView.getMetaData().getTableMetadata()
                .replace(entityDefinition.getTableEntity().getName(),
                    convertDiscoveredTableToEntityMetadataContainer(entityDefinition));
        }
    }

    private EntityMetadataContainer convertDiscoveredTableToEntityMetadataContainer(
        DiscoveredEntityDefinition entityDefinition) {
        EntityMetadataContainer metaDataContainer = new EntityMetadataContainer();
        EntityItemMetadata entityMetadata = new EntityItemMetadata();
        List<EntityItemColumnMetadata> entityColumns = new ArrayList<>();
        // Each column's properties are cast to ColumnProperty and table properties to
        // TableProperty; any other property type fails with a ClassCastException.
        for (Entity columnEntity : entityDefinition.getColumnList()) {
            ColumnProperty columnProperty = (ColumnProperty) columnEntity.getProperties();
            EntityItemColumnMetadata itemColumnMetadata = new EntityItemColumnMetadata();
            itemColumnMetadata.setColumnName(columnEntity.getName());
            itemColumnMetadata.setNameInSource(columnEntity.getNameInSource());
            // Runtime, native and Spectrum types, along with precision, radix and scale, are
            // copied unchanged from the discovered column properties.
            itemColumnMetadata.setRuntimeType(columnProperty.getRuntimeType());
            itemColumnMetadata.setNativeType(columnProperty.getNativeType());
            itemColumnMetadata.setPrecision(columnProperty.getPrecision());
            itemColumnMetadata.setRadix(columnProperty.getRadix());
            itemColumnMetadata.setScale(columnProperty.getScale());
            itemColumnMetadata.setSpectrumType(columnProperty.getSpectrumDataType());
            entityColumns.add(itemColumnMetadata);
        }
        entityMetadata.setEntityColumns(entityColumns);
        entityMetadata.setName(entityDefinition.getTableEntity().getName());
        entityMetadata.setNameInSource(entityDefinition.getTableEntity().getNameInSource());
        // Every entity built from a discovered definition is marked as supporting updates,
        // whatever the source reports.
        entityMetadata.setSupportsUpdate(Boolean.TRUE);
        TableProperty tableProperty = (TableProperty) entityDefinition.getTableEntity()
            .getProperties();
        // Translator properties are copied entry by entry onto the entity metadata and skipped
        // when the map is null. Schema properties are stored on the container as the map itself,
        // without that null check.
        if (tableProperty.getEntityTranslatorPropertiesMap() != null) {
            tableProperty.getEntityTranslatorPropertiesMap().forEach(entityMetadata::addTableProperty);
        }
        metaDataContainer.setEntityProperties(tableProperty.getEntitySchemaPropertiesMap());
        metaDataContainer.setEntityItemMetadata(entityMetadata);
        return metaDataContainer;
    }

    private BaseView convertDiscoveredEntityToBaseView(String generatedBaseViewName,
        DiscoveredEntityDefinition entityDefinition) throws ModelConfigurationException {

        // The new view holds exactly one table, keyed by the entity's name; later tables from the
        // same connection are added through addEntityItemToBaseViewIfNotPresent.
        EntityMetadataContainer metaDataContainer = convertDiscoveredTableToEntityMetadataContainer(
            entityDefinition);
        TableProperty tableProperty = (TableProperty) entityDefinition.getTableEntity()
            .getProperties();
        Map<String, EntityMetadataContainer> tableMap = new HashMap<>();
        BaseViewMetadata baseViewMetadata = new BaseViewMetadata();
        tableMap.put(entityDefinition.getTableEntity().getName(), metaDataContainer);
        baseViewMetadata.setTableMetadata(tableMap);

        // The data source comes from the table's connection name and type, so tables on the same
        // connection share one data source identity in dataSources.
        return new BaseView(generatedBaseViewName, baseViewMetadata, new DataSourceInfo(
            tableProperty.getDataSourceConnectionName(),
            tableProperty.getDataSourceConnectionType()));
    }
}
