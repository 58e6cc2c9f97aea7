/*
 * Join part of a select: a left table plus one JoinComparisonCriteria for each right table, each
 * with its own criteria. It extends ComparisonCriteria, although TransformationMetadata keeps it
 * in a separate join field.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The join of a select: the left table and, for each table joined to it, the join criteria.
 */
public class JoinBasic extends ComparisonCriteria {

    private List<JoinComparisonCriteria> joinComparisonCriteria = new ArrayList<>();

    /**
     * Null until set; only the left table is held here, and each right table sits inside its entry
     * in the criteria list.
     */
    private BaseViewTableInfo leftTableInfo;

    public JoinBasic() {
    }

    public List<JoinComparisonCriteria> getJoinComparisonCriteria() {
        return joinComparisonCriteria;
    }

    public void setJoinComparisonCriteria(List<JoinComparisonCriteria> joinComparisonCriteria) {
        this.joinComparisonCriteria = joinComparisonCriteria;
    }

    public BaseViewTableInfo getLeftTableInfo() {
        return leftTableInfo;
    }

    public void setLeftTableInfo(BaseViewTableInfo leftTableInfo) {
        this.leftTableInfo = leftTableInfo;
    }
}
