package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * A table of a base view. The table id is set for a table of the discovered catalog
 * ("connection_/SCHEMA/TYPE/TABLE"), whose base view is generated.
 */
public class BaseViewTableInfo {

    private String baseViewName;

    private String tableName;

    private String tableId;

    public BaseViewTableInfo() {
    }

    public BaseViewTableInfo(String baseViewName, String tableName) {
        this.baseViewName = baseViewName;
        this.tableName = tableName;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
}
