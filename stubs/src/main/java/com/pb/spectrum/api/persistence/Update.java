package com.pb.spectrum.api.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in for the host platform's update statement: field values to set on the matching objects. */
public class Update {

    final Class<?> entityClass;
    final Map<String, Object> values = new LinkedHashMap<>();
    Predicate<Object> condition = entity -> true;

    public Update(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Update set(String field, Object value) {
        values.put(field, value);
        return this;
    }

    public Update where(Predicate<Object> condition) {
        this.condition = condition;
        return this;
    }
}
