package com.pb.spectrum.api.persistence.query;

import java.util.function.Predicate;

/** Stand-in for the host platform's select statement: a class, a condition and an order. */
public class Select {

    private final Class<?> entityClass;
    private Predicate<Object> condition = entity -> true;
    private String orderField;
    private boolean ascending;

    Select(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Select where(Predicate<Object> condition) {
        this.condition = condition;
        return this;
    }

    public Select orderBy(String field, boolean ascending) {
        this.orderField = field;
        this.ascending = ascending;
        return this;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public Predicate<Object> getCondition() {
        return condition;
    }

    /** The field to sort by, or null for insertion order. */
    public String getOrderField() {
        return orderField;
    }

    public boolean isAscending() {
        return ascending;
    }
}
