package com.pb.spectrum.api.metadata.model.entity;

/**
 * Stand-in for the host platform's entity item column: a named column of an entity item.
 */
public interface EntityItemColumn {

    String getName();
}
