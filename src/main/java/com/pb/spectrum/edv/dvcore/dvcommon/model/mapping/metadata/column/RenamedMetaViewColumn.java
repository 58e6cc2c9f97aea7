/*
 * Wraps another MetaViewColumn, which may itself be a renamed column, so renames can nest; the
 * inherited name is the outer one.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * Another column under this column's name.
 */
public class RenamedMetaViewColumn extends MetaViewColumn {

    private MetaViewColumn metaviewColumn;

    public RenamedMetaViewColumn() {
    }

    public MetaViewColumn getMetaviewColumn() {
        return metaviewColumn;
    }

    public void setMetaviewColumn(MetaViewColumn metaviewColumn) {
        this.metaviewColumn = metaviewColumn;
    }
}
