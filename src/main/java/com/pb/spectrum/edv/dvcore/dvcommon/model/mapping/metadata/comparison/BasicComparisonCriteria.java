/*
 * Leaf criterion: one primary operand column compared with a list of secondary operand columns.
 * Either side may be any MetaViewColumn kind, and no comparison operator is held in this class.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A comparison of a primary operand with secondary operands.
 */
public class BasicComparisonCriteria extends ComparisonCriteria {

    private MetaViewColumn primaryOperand;

    /**
     * Starts as an empty mutable list, returned live by the getter, so operands can be appended in
     * place.
     */
    private List<MetaViewColumn> secondaryOperands = new ArrayList<>();

    public BasicComparisonCriteria() {
    }

    public MetaViewColumn getPrimaryOperand() {
        return primaryOperand;
    }

    public void setPrimaryOperand(MetaViewColumn primaryOperand) {
        this.primaryOperand = primaryOperand;
    }

    public List<MetaViewColumn> getSecondaryOperands() {
        return secondaryOperands;
    }

    public void setSecondaryOperands(List<MetaViewColumn> secondaryOperands) {
        this.secondaryOperands = secondaryOperands;
    }
}
