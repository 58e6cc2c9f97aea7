package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column computed from other columns, its operands keyed by operand name in their order.
 */
public class TransformedMetaViewColumn extends MetaViewColumn {

    private Map<String, MetaViewColumn> operands = new LinkedHashMap<>();

    public TransformedMetaViewColumn() {
    }

    public Map<String, MetaViewColumn> getOperands() {
        return operands;
    }

    public void setOperands(Map<String, MetaViewColumn> operands) {
        this.operands = operands;
    }
}
