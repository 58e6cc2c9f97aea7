/*
 * One right-hand table of a JoinBasic, with the criteria that join it. Those criteria may be basic
 * or aggregate, so a single table can be joined on a tree of conditions.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a join (the right table) and the criteria it is joined on.
 */
public class JoinComparisonCriteria extends ComparisonCriteria {

    /**
     * Starts as an empty mutable list returned live by the getter; entries may be any
     * ComparisonCriteria kind.
     */
    private List<ComparisonCriteria> comparisonCriteriaList = new ArrayList<>();

    /**
     * Null until set; this table's BaseViewTableInfo can also be a BaseViewColumnInfo, which
     * extends it.
     */
    private BaseViewTableInfo rightTableInfo;

    public JoinComparisonCriteria() {
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }

    public void setComparisonCriteriaList(List<ComparisonCriteria> comparisonCriteriaList) {
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    public BaseViewTableInfo getRightTableInfo() {
        return rightTableInfo;
    }

    public void setRightTableInfo(BaseViewTableInfo rightTableInfo) {
        this.rightTableInfo = rightTableInfo;
    }
}
