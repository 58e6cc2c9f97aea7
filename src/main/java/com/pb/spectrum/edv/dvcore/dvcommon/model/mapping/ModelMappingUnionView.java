package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

/**
 * The view of a logical model through a union mapping.
 */
public class ModelMappingUnionView extends ModelMappingView {

    public ModelMappingUnionView(ModelMappingUnion modelMapping) {
        super(modelMapping);
    }

    @Override
    public ModelMappingUnion getModelMapping() {
        return (ModelMappingUnion) super.getModelMapping();
    }
}
