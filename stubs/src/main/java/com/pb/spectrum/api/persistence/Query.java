package com.pb.spectrum.api.persistence;

import java.util.List;
import java.util.function.Supplier;

/** Stand-in for the host platform's query: runs its select on each execute. */
public class Query<T> {

    private final Supplier<List<T>> runner;

    Query(Supplier<List<T>> runner) {
        this.runner = runner;
    }

    public QueryResult<T> execute() {
        return new QueryResult<>(runner.get());
    }
}
