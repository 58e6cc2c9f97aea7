package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * The select that fills a mapping table: its columns, the base view tables read, how they are
 * joined and which rows are kept. Join and where are null when absent.
 */
public class TransformationMetadata {

    private List<MetaViewColumn> select = new ArrayList<>();

    private List<BaseViewTableInfo> from = new ArrayList<>();

    private JoinBasic join;

    private ComparisonCriteria where;

    public TransformationMetadata() {
    }

    public List<MetaViewColumn> getSelect() {
        return select;
    }

    public void setSelect(List<MetaViewColumn> select) {
        this.select = select;
    }

    public List<BaseViewTableInfo> getFrom() {
        return from;
    }

    public void setFrom(List<BaseViewTableInfo> from) {
        this.from = from;
    }

    public JoinBasic getJoin() {
        return join;
    }

    public void setJoin(JoinBasic join) {
        this.join = join;
    }

    public ComparisonCriteria getWhere() {
        return where;
    }

    public void setWhere(ComparisonCriteria where) {
        this.where = where;
    }
}
