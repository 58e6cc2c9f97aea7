/*
 * Negates one nested criterion; since the field has the base type, it can hold another negation,
 * so negations can nest to any depth.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * The negation of a criterion.
 */
public class NotComparisonCriteria extends ComparisonCriteria {

    private ComparisonCriteria comparisonCriteria;

    public NotComparisonCriteria() {
    }

    public ComparisonCriteria getComparisonCriteria() {
        return comparisonCriteria;
    }

    public void setComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        this.comparisonCriteria = comparisonCriteria;
    }
}
