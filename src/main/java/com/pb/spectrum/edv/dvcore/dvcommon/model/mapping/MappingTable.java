package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

/**
 * One table of a simple mapping: its name and the select that fills it.
 */
public class MappingTable {

    private String name;

    private TransformationMetadata selectTransform;

    public MappingTable() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransformationMetadata getSelectTransform() {
        return selectTransform;
    }

    public void setSelectTransform(TransformationMetadata selectTransform) {
        this.selectTransform = selectTransform;
    }
}
