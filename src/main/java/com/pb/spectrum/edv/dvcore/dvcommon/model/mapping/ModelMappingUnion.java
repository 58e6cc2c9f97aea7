/*
 * Union mapping whose members may be any ModelMapping kind. ModelMappingView.listSourceModels
 * reads only members that are ModelMappingSimple, so a nested union adds no base views.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping that unites the rows of other mappings.
 */
public class ModelMappingUnion extends ModelMapping {

    private List<ModelMapping> modelMappings = new ArrayList<>();

    public ModelMappingUnion() {
    }

    public List<ModelMapping> getModelMappings() {
        return modelMappings;
    }

    public void setModelMappings(List<ModelMapping> modelMappings) {
        this.modelMappings = modelMappings;
    }
}
