package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * A condition of a mapping table's select: a where clause or a join.
 */
public abstract class ComparisonCriteria {

    protected ComparisonCriteria() {
    }
}
