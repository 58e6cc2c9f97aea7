/*
 * Converts a BaseView into a PhysicalModel and back again, copying metadata field by field through
 * static helpers that keep no state. In the forward direction, convertToPhysicalModel turns each
 * table-metadata container into an entity and each entity's columns into column objects. Along the
 * way it builds keys in the form "view.entity" and "view.entity.column", and it replaces dots in
 * column names with underscores. The reverse direction rebuilds the containers and column
 * metadata, keys them by the entity's nameInSource with double quotes removed, and does not turn
 * underscores back into dots. The join info list is handed over in each direction without
 * conversion.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.converter;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities to convert between the {@link PhysicalModel} model and the
 * {@link BaseView} data structure.
 */
public class BaseViewPhysicalModelConverter {

    /**
     * String format for building entity key
     */
    private static final String KEY_FORMAT = "%s.%s";

    /**
     * String format for building column key
     */
    private static final String COLUMN_KEY_FORMAT = "%s.%s.%s";

    /**
     * Convert specified {@link BaseView} to the {@link PhysicalModel}.
     *
     * @param baseView BaseView to convert.
     * @return converted PhysicalModel.
     */
    public static PhysicalModel convertToPhysicalModel(final BaseView baseView) {
        // The BaseView name serves both as the model name and as the prefix of every entity and
        // column key built below.
        final PhysicalModel physicalModel = new PhysicalModel();
        physicalModel.setName(baseView.getName());
        // getSourceInfo() must not be null here, or these calls throw a NullPointerException
        // before any entity is converted.
        physicalModel.setDataSourceType(baseView.getSourceInfo().getDataSourceType());
        physicalModel.setDataSourceName(baseView.getSourceInfo().getDataSourceName());
        // Only the values of the table-metadata map are passed, so its keys are dropped and each
        // entity takes its name from its own metadata; entities come out in that map's iteration
        // order.
        physicalModel.setModelEntities(convertToPhysicalModelEntities(
                baseView.getName(), baseView.getMetaData().getTableMetadata().values()));
        physicalModel.setJoinInfoList(baseView.getMetaData().getJoinInfoList());
        return physicalModel;
    }

    /**
     * Builds one PhysicalModelEntity per container, taking the schema properties from the
     * container itself and all other fields from its EntityItemMetadata.
     */
    private static List<PhysicalModelEntity> convertToPhysicalModelEntities(String baseViewName, Collection<EntityMetadataContainer> baseViewEntities) {

        final List<PhysicalModelEntity> physicalModelEntities = new ArrayList<>();

        baseViewEntities.forEach(entityMetadataContainer -> {
            final PhysicalModelEntity physicalModelEntity = new PhysicalModelEntity();
            physicalModelEntity.setName(entityMetadataContainer.getEntityItemMetadata().getName());
            physicalModelEntity.setModelName(baseViewName);
            // With view "sales" and entity "orders", the key is "sales.orders"; entity names are
            // not standardized, so a dot inside one stays in the key.
            physicalModelEntity.setEntityKey(String.format(KEY_FORMAT, baseViewName, entityMetadataContainer.getEntityItemMetadata().getName()));
            physicalModelEntity.setNameInSource(entityMetadataContainer.getEntityItemMetadata().getNameInSource());
            physicalModelEntity.setEntitySchemaProperties(entityMetadataContainer.getEntityProperties());
            physicalModelEntity.setPrimaryKey(entityMetadataContainer.getEntityItemMetadata().getPrimaryKey());
            physicalModelEntity.setForeignKeys(entityMetadataContainer.getEntityItemMetadata().getForeignKeys());
            physicalModelEntity.setOptionalDisplayProperties(entityMetadataContainer.getEntityItemMetadata().getAdditionalDisplayProperties());
            physicalModelEntity.setSupportsUpdate(entityMetadataContainer.getEntityItemMetadata().getSupportsUpdate());
            physicalModelEntity.setTranslatorProperties(entityMetadataContainer.getEntityItemMetadata().getTableProperties());
            // The whole entity metadata is passed along with its column list so that each column
            // can record its parent entity's name and nameInSource.
            physicalModelEntity.setEntityColumns(convertToPhysicalModelEntityColumns(baseViewName, entityMetadataContainer.getEntityItemMetadata(),
                    entityMetadataContainer.getEntityItemMetadata().getEntityColumns()));
            physicalModelEntities.add(physicalModelEntity);
        });

        return physicalModelEntities;
    }

    /**
     * Builds one column per metadata entry, keeping list order; every column gets the view name as
     * its model name.
     */
    private static List<PhysicalModelEntityColumn> convertToPhysicalModelEntityColumns(String baseViewName, EntityItemMetadata entityItemMetadata,
            List<EntityItemColumnMetadata> entityItemColumnMetadataList) {

        final List<PhysicalModelEntityColumn> entityColumns = new ArrayList<>();

        entityItemColumnMetadataList.forEach(entityItemColumnMetadata -> {
            final PhysicalModelEntityColumn entityColumn = new PhysicalModelEntityColumn();
            // The standardized name is used for both the id and the name so the two agree, while
            // nameInSource keeps the column's original spelling.
            final String standardizedColumnName = standardizeColumnName(entityItemColumnMetadata.getName());
            // A column "ship.date" in entity "orders" of view "sales" gets the id
            // "sales.orders.ship_date".
            entityColumn.setIdColumn(String.format(COLUMN_KEY_FORMAT, baseViewName, entityItemMetadata.getName(), standardizedColumnName));
            entityColumn.setName(standardizedColumnName);
            entityColumn.setNameInSource(entityItemColumnMetadata.getNameInSource());
            entityColumn.setModelName(baseViewName);
            entityColumn.setAnnotations(entityItemColumnMetadata.getAnnotations());
            entityColumn.setAutoIncremented(entityItemColumnMetadata.getAutoIncremented());
            entityColumn.setCharOctetLength(entityItemColumnMetadata.getCharOctetLength());
            entityColumn.setColumnProperties(entityItemColumnMetadata.getColumnProperties());
            entityColumn.setCurrency(entityItemColumnMetadata.getCurrency());
            entityColumn.setDefaultValue(entityItemColumnMetadata.getDefaultValue());
            entityColumn.setNativeType(entityItemColumnMetadata.getNativeType());
            entityColumn.setLength(entityItemColumnMetadata.getLength());
            entityColumn.setNullType(entityItemColumnMetadata.getNullType());
            // Parent names come from the enclosing entity, not from the column metadata.
            entityColumn.setParentEntityName(entityItemMetadata.getName());
            entityColumn.setParentEntityNameInSource(entityItemMetadata.getNameInSource());
            entityColumn.setPrecision(entityItemColumnMetadata.getPrecision());
            entityColumn.setPrimaryKey(entityItemColumnMetadata.isPrimaryKey());
            entityColumn.setRadix(entityItemColumnMetadata.getRadix());
            entityColumn.setRuntimeType(entityItemColumnMetadata.getRuntimeType());
            entityColumn.setScale(entityItemColumnMetadata.getScale());
            entityColumn.setSearchable(entityItemColumnMetadata.isSearchable());
            entityColumn.setUpdatable(entityItemColumnMetadata.isUpdatable());
            entityColumn.setSpectrumType(entityItemColumnMetadata.getSpectrumType());

            entityColumns.add(entityColumn);
        });

        return entityColumns;
    }

    /**
     * Convert specified {@link PhysicalModel} to the {@link BaseView}.
     *
     * @param physicalModel PhysicalModel to convert.
     * @return converted BaseView.
     */
    public static BaseView convertToBaseView(final PhysicalModel physicalModel) throws BaseViewException {
        // Reverses convertToPhysicalModel; the data source name and type are placed into a new
        // DataSourceInfo.
        final BaseViewMetadata baseViewMetadata = new BaseViewMetadata();
        baseViewMetadata.setTableMetadata(convertToTableMetadata(physicalModel.getModelEntities()));
        baseViewMetadata.setJoinInfoList(physicalModel.getJoinInfoList());

        // The DataSourceInfo constructor takes the name first and the type second, the reverse of
        // the order of the setters in convertToPhysicalModel.
        return new BaseView(physicalModel.getName(), baseViewMetadata,
                new DataSourceInfo(physicalModel.getDataSourceName(), physicalModel.getDataSourceType()));
    }

    /**
     * The regex "[.]" matches a literal dot, so "a.b.c" becomes "a_b_c"; a name without dots comes
     * back unchanged, and a null name throws a NullPointerException at contains.
     */
    private static String standardizeColumnName(String columnName) {
        if (columnName.contains(".")) {
            columnName = columnName.replaceAll("[.]", "_");
        }
        return columnName;
    }

    /**
     * Rebuilds the table-metadata map keyed by each entity's nameInSource with every double quote
     * removed. For example, a quoted "ORDERS" becomes the key ORDERS. Two entities that reduce to
     * the same key leave only the later one in the HashMap, and a null nameInSource throws a
     * NullPointerException.
     */
    private static Map<String, EntityMetadataContainer> convertToTableMetadata(final List<PhysicalModelEntity> modelEntities) {
        final Map<String, EntityMetadataContainer> entityMetadataContainerMap = new HashMap<>();

        modelEntities.forEach(modelEntity -> {
            final EntityMetadataContainer entityMetadataContainer = new EntityMetadataContainer();
            entityMetadataContainer.setEntityProperties(modelEntity.getEntitySchemaProperties());

            final EntityItemMetadata entityItemMetadata = new EntityItemMetadata();
            entityItemMetadata.setName(modelEntity.getName());
            entityItemMetadata.setNameInSource(modelEntity.getNameInSource());
            entityItemMetadata.setPrimaryKey(modelEntity.getPrimaryKey());
            entityItemMetadata.setForeignKeys(modelEntity.getForeignKeys());
            // Display properties are added one at a time through addDisplayProperty; a null
            // collection is skipped rather than dereferenced.
            if (modelEntity.getOptionalDisplayProperties() != null) {
                modelEntity.getOptionalDisplayProperties().forEach(entityItemMetadata::addDisplayProperty);
            }
            // The forward direction reads getSupportsUpdate while this one writes from
            // isSupportsUpdate, so the two accessors must agree for a round trip to keep the flag.
            entityItemMetadata.setSupportsUpdate(modelEntity.isSupportsUpdate());
            // Translator properties go back into the table properties they were copied from in
            // convertToPhysicalModelEntities, with null skipped the same way.
            if (modelEntity.getTranslatorProperties() != null) {
                modelEntity.getTranslatorProperties().forEach(entityItemMetadata::addTableProperty);
            }
            // Column names are copied as stored, so a name standardized from "ship.date" stays
            // "ship_date" after the round trip.
            entityItemMetadata.setEntityColumns(convertToColumnMetadata(modelEntity.getEntityColumns()));

            entityMetadataContainer.setEntityItemMetadata(entityItemMetadata);
            // The key is read back from the metadata that was just filled in, so it equals
            // modelEntity's nameInSource with quotes stripped.
            entityMetadataContainerMap.put(entityMetadataContainer.getEntityItemMetadata().getNameInSource().replaceAll("\"", ""), entityMetadataContainer);
        });

        return entityMetadataContainerMap;
    }

    /**
     * Mirrors convertToPhysicalModelEntityColumns, except that parent entity names and the id
     * column are not carried back.
     */
    private static List<EntityItemColumnMetadata> convertToColumnMetadata(final List<PhysicalModelEntityColumn> entityColumns) {
        final List<EntityItemColumnMetadata> entityItemColumnMetadataList = new ArrayList<>();

        entityColumns.forEach(entityColumn -> {
            final EntityItemColumnMetadata columnMetadata = new EntityItemColumnMetadata();
            columnMetadata.setName(entityColumn.getName());
            columnMetadata.setNameInSource(entityColumn.getNameInSource());
            columnMetadata.setAnnotations(entityColumn.getAnnotations());
            columnMetadata.setAutoIncremented(entityColumn.getAutoIncremented());
            columnMetadata.setCharOctetLength(entityColumn.getCharOctetLength());
            // Column properties are added one by one through addColumnProperty and skipped when
            // null; every other field is copied directly.
            if (entityColumn.getColumnProperties() != null) {
                entityColumn.getColumnProperties().forEach(columnMetadata::addColumnProperty);
            }
            columnMetadata.setCurrency(entityColumn.getCurrency());
            columnMetadata.setDefaultValue(entityColumn.getDefaultValue());
            columnMetadata.setNativeType(entityColumn.getNativeType());
            columnMetadata.setLength(entityColumn.getLength());
            columnMetadata.setNullType(entityColumn.getNullType());
            columnMetadata.setPrecision(entityColumn.getPrecision());
            columnMetadata.setPrimaryKey(entityColumn.isPrimaryKey());
            columnMetadata.setRadix(entityColumn.getRadix());
            columnMetadata.setRuntimeType(entityColumn.getRuntimeType());
            columnMetadata.setScale(entityColumn.getScale());
            columnMetadata.setSearchable(entityColumn.isSearchable());
            columnMetadata.setUpdatable(entityColumn.isUpdatable());
            columnMetadata.setSpectrumType(entityColumn.getSpectrumType());

            // The output list has the same length and order as the input columns.
            entityItemColumnMetadataList.add(columnMetadata);
        });

        return entityItemColumnMetadataList;
    }
}
