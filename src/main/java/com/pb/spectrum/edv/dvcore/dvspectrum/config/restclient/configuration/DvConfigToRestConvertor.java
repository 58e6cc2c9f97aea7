package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Converts the module's configuration objects into the rows handed to REST clients.
 */
public final class DvConfigToRestConvertor {

    private DvConfigToRestConvertor() {
    }

    /**
     * One base view row per physical model, in the same order.
     *
     * @param physicalModelList the physical models
     * @return their name, data source name and data source type
     */
    public static List<BaseViewInfo> convertPhysicalModelListToBaseViewInfo(List<PhysicalModel> physicalModelList) {
        return physicalModelList.stream()
                .map(model -> new BaseViewInfo(model.getName(), model.getDataSourceName(), model.getDataSourceType()))
                .collect(Collectors.toList());
    }

    /**
     * One column row per column metadata, in the same order.
     *
     * @param columnList the columns of a table
     * @return their name, Spectrum type and PRIMARY_KEY for key columns, else NONE
     */
    public static List<EntityColumnInfo> convertToViewColumnList(List<EntityItemColumnMetadata> columnList) {
        return columnList.stream()
                .map(column -> new EntityColumnInfo(column.getName(), column.getSpectrumType(),
                        column.isPrimaryKey() ? EntityColumnInfo.ColumnType.PRIMARY_KEY : EntityColumnInfo.ColumnType.NONE))
                .collect(Collectors.toList());
    }
}
