package com.pb.spectrum.api.persistence.query;

import com.pb.spectrum.api.persistence.Update;
import com.pb.spectrum.api.persistence.graph.Fields;

import java.util.Objects;
import java.util.function.Predicate;

/** Stand-in for the host platform's statement builder; a condition is a test on a stored object's fields. */
public class StatementBuilder {

    public Select select(Class<?> entityClass) {
        return new Select(entityClass);
    }

    public Update update(Class<?> entityClass) {
        return new Update(entityClass);
    }

    public static Predicate<Object> eq(String field, Object value) {
        return entity -> Objects.equals(Fields.read(entity, field), value);
    }

    @SafeVarargs
    public static Predicate<Object> and(Predicate<Object>... conditions) {
        return entity -> {
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(entity)) {
                    return false;
                }
            }
            return true;
        };
    }

    public static Predicate<Object> regex(String field, String pattern) {
        return entity -> String.valueOf(Fields.read(entity, field)).matches(pattern);
    }
}
