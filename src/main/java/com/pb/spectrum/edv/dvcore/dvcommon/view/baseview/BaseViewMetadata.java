package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of a base view and its join information.
 */
public class BaseViewMetadata {

    /**
     * Tables of the view. The key is only a handle; a table is found by its entity name.
     */
    private Map<String, EntityMetadataContainer> tableMetadata = new LinkedHashMap<>();

    private List<Object> joinInfoList = new ArrayList<>();

    public BaseViewMetadata() {
    }

    public Map<String, EntityMetadataContainer> getTableMetadata() {
        return tableMetadata;
    }

    public void setTableMetadata(Map<String, EntityMetadataContainer> tableMetadata) {
        this.tableMetadata = tableMetadata;
    }

    public List<Object> getJoinInfoList() {
        return joinInfoList;
    }

    public void setJoinInfoList(List<Object> joinInfoList) {
        this.joinInfoList = joinInfoList;
    }
}
