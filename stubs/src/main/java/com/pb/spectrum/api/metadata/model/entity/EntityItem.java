package com.pb.spectrum.api.metadata.model.entity;

/**
 * Stand-in for the host platform's entity item: a named table or view of a data source.
 */
public interface EntityItem {

    String getName();
}
