package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

/**
 * A column as shown to REST clients: its name, Spectrum type and whether it is part of the
 * primary key (null column type when the table has no key information).
 */
public class EntityColumnInfo implements EntityItemColumn {

    /**
     * Role of a column in its table's key.
     */
    public enum ColumnType {
        PRIMARY_KEY,
        NONE
    }

    private final String name;
    private final String spectrumType;
    private final ColumnType columnType;

    public EntityColumnInfo(String name, String spectrumType, ColumnType columnType) {
        this.name = name;
        this.spectrumType = spectrumType;
        this.columnType = columnType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSpectrumType() {
        return spectrumType;
    }

    public ColumnType getColumnType() {
        return columnType;
    }
}
