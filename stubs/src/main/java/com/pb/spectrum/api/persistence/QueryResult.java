package com.pb.spectrum.api.persistence;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host platform's query result. */
public class QueryResult<T> {

    private final List<T> results;

    QueryResult(List<T> results) {
        this.results = results;
    }

    public List<T> asList() {
        return new ArrayList<>(results);
    }

    /** The first result, or null when there is none. */
    public T getOne() {
        return results.isEmpty() ? null : results.get(0);
    }
}
