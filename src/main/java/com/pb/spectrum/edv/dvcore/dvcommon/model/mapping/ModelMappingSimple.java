/*
 * Simple mapping kind holding entity tables and join tables. ModelMappingView.listSourceModels
 * walks entity tables first, then join tables, to collect the base view names their selects read.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping that fills each logical entity and link from tables of source models.
 */
public class ModelMappingSimple extends ModelMapping {

    /**
     * Both lists start empty and mutable, and the getters return them live.
     */
    private List<MappingEntityTable> entityTables = new ArrayList<>();

    private List<MappingJoinTable> joinTables = new ArrayList<>();

    public ModelMappingSimple() {
    }

    public List<MappingEntityTable> getEntityTables() {
        return entityTables;
    }

    public void setEntityTables(List<MappingEntityTable> entityTables) {
        this.entityTables = entityTables;
    }

    public List<MappingJoinTable> getJoinTables() {
        return joinTables;
    }

    public void setJoinTables(List<MappingJoinTable> joinTables) {
        this.joinTables = joinTables;
    }
}
