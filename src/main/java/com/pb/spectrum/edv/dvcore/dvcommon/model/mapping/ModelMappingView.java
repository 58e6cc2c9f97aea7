package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The view of a logical model through one of its mappings. It is named after the logical model
 * and reads from the base views its mapping's tables select from.
 */
public abstract class ModelMappingView implements View {

    private final ModelMapping modelMapping;

    protected ModelMappingView(ModelMapping modelMapping) {
        this.modelMapping = modelMapping;
    }

    public ModelMapping getModelMapping() {
        return modelMapping;
    }

    /**
     * The name of the mapped (logical) model.
     */
    @Override
    public String getName() {
        return modelMapping.getMappedModelName();
    }

    /**
     * One physical model per base view named in the FROM lists of the entity and join tables, in
     * order of first appearance. A union reads from its simple member mappings.
     */
    public List<ModelInfo> listSourceModels() {
        Set<String> baseViewNames = new LinkedHashSet<>();
        if (modelMapping instanceof ModelMappingSimple) {
            collectBaseViewNames((ModelMappingSimple) modelMapping, baseViewNames);
        } else if (modelMapping instanceof ModelMappingUnion) {
            for (ModelMapping member : ((ModelMappingUnion) modelMapping).getModelMappings()) {
                if (member instanceof ModelMappingSimple) {
                    collectBaseViewNames((ModelMappingSimple) member, baseViewNames);
                }
            }
        }
        List<ModelInfo> sourceModels = new ArrayList<>();
        for (String baseViewName : baseViewNames) {
            sourceModels.add(new PhysicalModelInfo(baseViewName));
        }
        return sourceModels;
    }

    private static void collectBaseViewNames(ModelMappingSimple mapping, Set<String> baseViewNames) {
        List<MappingTable> tables = new ArrayList<>(mapping.getEntityTables());
        tables.addAll(mapping.getJoinTables());
        for (MappingTable table : tables) {
            if (table.getSelectTransform() != null) {
                for (BaseViewTableInfo tableInfo : table.getSelectTransform().getFrom()) {
                    baseViewNames.add(tableInfo.getBaseViewName());
                }
            }
        }
    }
}
