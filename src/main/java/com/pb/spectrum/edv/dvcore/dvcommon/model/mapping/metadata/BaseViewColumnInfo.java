/*
 * Adds a column name to a base view table's view name, table name and table id.
 * SimpleMetaViewColumn uses this type as its source column.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * A column of a base view table.
 */
public class BaseViewColumnInfo extends BaseViewTableInfo {

    private String columnName;

    public BaseViewColumnInfo() {
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
