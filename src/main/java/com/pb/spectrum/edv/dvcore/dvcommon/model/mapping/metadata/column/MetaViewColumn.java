package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * An output column of a mapping table or an operand of a criterion.
 */
public abstract class MetaViewColumn {

    private String name;

    protected MetaViewColumn() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
