/*
 * Criterion holding child criteria of any kind, other aggregates included, so conditions form a
 * tree. No operator saying how the children combine is stored here.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import java.util.ArrayList;
import java.util.List;

/**
 * Several criteria combined into one.
 */
public class AggregateComparisonCriteria extends ComparisonCriteria {

    /**
     * Starts empty and mutable; the getter returns the live list.
     */
    private List<ComparisonCriteria> comparisonCriteriaList = new ArrayList<>();

    public AggregateComparisonCriteria() {
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }

    public void setComparisonCriteriaList(List<ComparisonCriteria> comparisonCriteriaList) {
        this.comparisonCriteriaList = comparisonCriteriaList;
    }
}
